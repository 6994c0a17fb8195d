/*
 * Renders a SimpleDB select expression string from chained settings: output list, backquoted
 * domain name, optional where expression, optional sort and a limit capped at 2500. Each setter
 * returns the builder for chaining, and toString assembles the query.
 */
package com.branovex.aws.simpledb.api;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SelectBuilder {

    public enum OutputList {
        ALL_ATTRIBUTES("*"),
        COUNT("count(*)"),
        ITEM_NAME_ONLY("itemName()");

        private final String outputListValue;

        OutputList(String outputListValue) {
            this.outputListValue = outputListValue;
        }

        public String getOutputListValue() {
            return this.outputListValue;
        }

    }

    /**
     * Selects all attributes until an outputList method replaces it.
     */
    private String outputList = "*";
    private String domainName;
    private WhereExpression whereExpression;
    private String sortField;
    private Boolean sortOrder;
    /**
     * Capped at 2500 when rendered, while getLimit still returns the unclamped value.
     */
    private int limit = Integer.MAX_VALUE;

    public SelectBuilder outputList(OutputList outputList) {
        this.outputList = outputList.getOutputListValue();
        return this;
    }

    /**
     * Joins attribute names with ", " and does not quote them, so ["a", "b"] gives "a, b" and an
     * empty list gives an empty output list.
     */
    public SelectBuilder outputList(List<String> attributes) {
        StringBuilder attributesString = new StringBuilder();
        for (String attribute : attributes) {
            if (attributesString.length() > 0) {
                attributesString.append(", ");
            }
            attributesString.append(attribute);
        }
        this.outputList = attributesString.toString();
        return this;
    }

    public SelectBuilder setDomainName(String domainName) {
        this.domainName = domainName;
        return this;
    }

    public SelectBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public int getLimit() {
        return this.limit;
    }

    public SelectBuilder setSort(String field, boolean order) {
        this.sortField = field;
        this.sortOrder = order;
        return this;
    }

    public SelectBuilder setWhereExpression(WhereExpression whereExpression) {
        this.whereExpression = whereExpression;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder selectString = new StringBuilder("select ");

        selectString.append(this.outputList);
        selectString.append(" from ");
        // Backquotes inside the domain name are doubled before it is wrapped, so my`dom renders as
        // `my``dom`. domainName must be set before toString, or this line throws
        // NullPointerException.
        selectString.append("`").append(this.domainName.replaceAll("`", "``")).append("`");

        if (this.whereExpression != null) {
            String whereExpressionString = this.whereExpression.renderWhereExpression();
            // A where expression that renders blank, such as a logical group with no children,
            // adds no where clause.
            if (StringUtils.isNotBlank(whereExpressionString)) {
                selectString.append(" where ").append(whereExpressionString);
            }
        }

        if (this.sortField != null) {
            selectString.append(" order by ").append(this.sortField);
            // true sorts ascending and false sorts descending.
            if (this.sortOrder) {
                selectString.append(" asc");
            } else {
                selectString.append(" desc");
            }
        }

        selectString.append(" limit ").append(Math.min(2500, this.limit));
        return selectString.toString();
    }
}
