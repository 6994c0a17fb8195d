/*
 * Joins its child expressions with "and" in the rendering inherited from
 * WhereExpressionAbstractLogical.
 */
package com.branovex.aws.simpledb.api;

public class WhereExpressionAnd extends WhereExpressionAbstractLogical {
    @Override
    protected String getLogicOperationString() {
        return "and";
    }
}
