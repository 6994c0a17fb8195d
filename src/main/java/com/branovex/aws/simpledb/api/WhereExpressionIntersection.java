/*
 * Joins its child expressions with "intersection" in the rendering inherited from
 * WhereExpressionAbstractLogical.
 */
package com.branovex.aws.simpledb.api;

public class WhereExpressionIntersection extends WhereExpressionAbstractLogical {
    @Override
    protected String getLogicOperationString() {
        return "intersection";
    }
}
