/*
 * Base for where expressions that join child expressions with one logical keyword supplied by the
 * subclass. add appends children in order and returns this for chaining.
 */
package com.branovex.aws.simpledb.api;

import java.util.LinkedList;
import java.util.List;

public abstract class WhereExpressionAbstractLogical implements WhereExpression {
    private final List<WhereExpression> whereExpressions = new LinkedList<WhereExpression>();

    public WhereExpressionAbstractLogical add(WhereExpression expression) {
        this.whereExpressions.add(expression);
        return this;
    }

    @Override
    public String renderWhereExpression() {
        StringBuilder ret = new StringBuilder();
        // One child renders bare, with no parentheses. Two or more are joined in order and
        // wrapped, so children a and b under "and" give " (a and b) ". No children give an empty
        // string.
        if (this.whereExpressions.size() == 1) {
            return this.whereExpressions.get(0).renderWhereExpression();
        } else if (this.whereExpressions.size() > 1) {
            ret.append(" (");
            boolean first = true;
            for (WhereExpression whereExpression : this.whereExpressions) {
                if (first) {
                    first = false;
                } else {
                    ret.append(" ").append(getLogicOperationString()).append(" ");
                }
                ret.append(whereExpression.renderWhereExpression());
            }
            ret.append(") ");
        }
        return ret.toString();
    }

    protected abstract String getLogicOperationString();
}
