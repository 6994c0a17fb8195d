/*
 * A where-clause fragment that renders itself as SimpleDB select text for SelectBuilder.
 */
package com.branovex.aws.simpledb.api;

public interface WhereExpression {
    String renderWhereExpression();
}
