/*
 * Joins its child expressions with "or" in the rendering inherited from
 * WhereExpressionAbstractLogical.
 */
package com.branovex.aws.simpledb.api;

public class WhereExpressionOr extends WhereExpressionAbstractLogical {
    @Override
    protected String getLogicOperationString() {
        return "or";
    }
}
