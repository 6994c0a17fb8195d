/*
 * Renders one comparison of an attribute against a quoted value for SelectBuilder's where clause.
 */
package com.branovex.aws.simpledb.api;

public class WhereExpressionComparison implements WhereExpression {
    private final static String ITEM_NAME_KEY = SelectBuilder.OutputList.ITEM_NAME_ONLY.getOutputListValue();

    private final String key;
    private final String value;
    private final Operation operation;
    private final boolean addQuote;

    public WhereExpressionComparison(Operation operation, String key, String value) {
        this.key = key;
        this.value = value;
        this.operation = operation;
        // The itemName() key is written as is, and any other key is wrapped in backquotes.
        this.addQuote = !ITEM_NAME_KEY.equals(key);
    }

    @Override
    public String renderWhereExpression() {
        StringBuilder ret = new StringBuilder();
        if (this.addQuote) {
            ret.append("`");
        }
        ret.append(this.key.replaceAll("`", "``")); //quote backquote
        if (this.addQuote) {
            ret.append("`");
        }
        ret.append(this.operation.getOperationString());
        // NOTNULL takes no value. Otherwise doubled double quotes escape the value, so key my`k
        // with value say "hi" renders as `my``k`, then the operation text, then "say ""hi""". A
        // null value throws NullPointerException here.
        if (!this.operation.equals(Operation.NOTNULL)) {
            ret.append("\"");
            ret.append(this.value.replaceAll("\"", "\"\"")); // quote double quote
            ret.append("\"");
        }
        return ret.toString();
    }
}
