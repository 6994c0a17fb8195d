/*
 * Checks the SimpleDB select text produced by SelectBuilder.toString and by renderWhereExpression
 * of each WhereExpression type, with no server involved. The expected strings pin down quoting,
 * escaping, spacing, parentheses and the limit.
 */
package com.branovex.aws.simpledb.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The select expressions {@link SelectBuilder} and the {@code WhereExpression*} classes render.
 */
class SelectBuilderTest {

    @Test
    void outputListSortAndLimit() {
        // With no limit set, the builder writes limit 2500, and the domain name goes in backticks.
        assertEquals("select * from `keys` limit 2500", new SelectBuilder().setDomainName("keys").toString());
        assertEquals("select count(*) from `keys` limit 10", new SelectBuilder().setDomainName("keys")
                .outputList(SelectBuilder.OutputList.COUNT).setLimit(10).toString());
        // A limit of 5000 is written as 2500, so larger limits are capped; setSort with true gives
        // asc.
        assertEquals("select itemName() from `keys` order by n asc limit 2500", new SelectBuilder().setDomainName("keys")
                .outputList(SelectBuilder.OutputList.ITEM_NAME_ONLY).setSort("n", true).setLimit(5000).toString());
        // A list of attribute names is written unquoted and joined by a comma and a space; setSort
        // with false gives desc.
        assertEquals("select kid, asset from `keys` order by n desc limit 2500", new SelectBuilder().setDomainName("keys")
                .outputList(Arrays.asList("kid", "asset")).setSort("n", false).toString());
    }

    @Test
    void eachComparisonQuotesNameAndValue() {
        // For every operator the name goes in backticks and the value in double quotes.
        assertEquals("`a` = \"1\"", comparison(Operation.EQUALS));
        assertEquals("`a` != \"1\"", comparison(Operation.NOTEQUALS));
        assertEquals("`a` > \"1\"", comparison(Operation.GREATER));
        assertEquals("`a` >= \"1\"", comparison(Operation.GREATEREQUALS));
        assertEquals("`a` < \"1\"", comparison(Operation.LESS));
        assertEquals("`a` <= \"1\"", comparison(Operation.LESSEQUALS));
        assertEquals("`a` like \"1\"", comparison(Operation.LIKE));
        assertEquals("`a` not like \"1\"", comparison(Operation.NOTLIKE));
        // NOTNULL writes no value, so the 1 is left out.
        assertEquals("`a` is not null", comparison(Operation.NOTNULL));
        // A backtick in a name and a double quote in a value are escaped by doubling: we`ird
        // becomes `we``ird`, and say "hi" becomes "say ""hi""".
        assertEquals("`we``ird` = \"say \"\"hi\"\"\"", new WhereExpressionComparison(Operation.EQUALS, "we`ird",
                "say \"hi\"").renderWhereExpression());
        // itemName() is left unquoted, so it is read as the function rather than as an attribute
        // with that name.
        assertEquals("itemName() = \"k1\"", new WhereExpressionComparison(Operation.EQUALS, "itemName()", "k1")
                .renderWhereExpression());
    }

    @Test
    void logicalExpressionsParenthesizeTwoOrMore() {
        final WhereExpression a = new WhereExpressionComparison(Operation.EQUALS, "a", "1");
        final WhereExpression b = new WhereExpressionComparison(Operation.LESS, "b", "2");
        // Two or more parts are joined by the keyword and wrapped in parentheses, with a space on
        // each outer side.
        assertEquals(" (`a` = \"1\" and `b` < \"2\") ", new WhereExpressionAnd().add(a).add(b).renderWhereExpression());
        assertEquals(" (`a` = \"1\" or `b` < \"2\") ", new WhereExpressionOr().add(a).add(b).renderWhereExpression());
        assertEquals(" (`a` = \"1\" intersection `b` < \"2\") ",
                new WhereExpressionIntersection().add(a).add(b).renderWhereExpression());
        // NOT gets a leading space and no parentheses of its own; any grouping comes from the
        // inner expression.
        assertEquals(" NOT `a` = \"1\"", new WhereExpressionNot().setExpression(a).renderWhereExpression());
        // A single part is written bare, with neither parentheses nor spaces.
        assertEquals("`a` = \"1\"", new WhereExpressionOr().add(a).renderWhereExpression());

        // The spaces from nested renderings add up, which gives the double spaces after where,
        // after NOT and before limit.
        assertEquals("select * from `keys` where  ( NOT  (`a` = \"1\" or `b` < \"2\")  and `a` = \"1\")  limit 2500",
                new SelectBuilder().setDomainName("keys").setWhereExpression(new WhereExpressionAnd()
                        .add(new WhereExpressionNot().setExpression(new WhereExpressionOr().add(a).add(b))).add(a))
                        .toString());
        // An empty And renders as nothing, and the where clause is then left out.
        assertEquals("select * from `keys` limit 2500", new SelectBuilder().setDomainName("keys")
                .setWhereExpression(new WhereExpressionAnd()).toString());
    }

    private static String comparison(final Operation operation) {
        return new WhereExpressionComparison(operation, "a", "1").renderWhereExpression();
    }
}
