/*
 * Maps each comparison operator to its text. Each string already carries its surrounding spaces,
 * and the NOTNULL text has no trailing space.
 */
package com.branovex.aws.simpledb.api;

/**
 * The comparison operators of a SimpleDB select expression.
 */
public enum Operation {
    EQUALS(" = "),
    NOTEQUALS(" != "),
    GREATER(" > "),
    GREATEREQUALS(" >= "),
    LESS(" < "),
    LESSEQUALS(" <= "),
    LIKE(" like "),
    NOTLIKE(" not like "),
    NOTNULL(" is not null");

    private final String operationString;

    Operation(String operationString) {
        this.operationString = operationString;
    }

    public String getOperationString() {
        return operationString;
    }
}
