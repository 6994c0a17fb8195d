/*
 * Negates one wrapped expression by prefixing " NOT " to its rendering. setExpression must be
 * called before rendering, because a null expression throws NullPointerException.
 */
package com.branovex.aws.simpledb.api;

public class WhereExpressionNot implements WhereExpression {
    private WhereExpression expression;

    public WhereExpressionNot setExpression(WhereExpression expression) {
        this.expression = expression;
        return this;
    }

    @Override
    public String renderWhereExpression() {
        StringBuilder ret = new StringBuilder();
        ret.append(" NOT ");
        ret.append(this.expression.renderWhereExpression());
        return ret.toString();
    }
}
