/*
 * Subclass of SimpleDBFacadeException that callers can catch on its own, or together with other
 * SimpleDB errors through the parent type; each constructor only forwards its message and cause to
 * the parent.
 */
package com.branovex.aws.simpledb.api;

public class SimpleDBConditionalCheckException extends SimpleDBFacadeException {

    private static final long serialVersionUID = 1L;

    public SimpleDBConditionalCheckException() {
        super();
    }

    public SimpleDBConditionalCheckException(String message) {
        super(message);
    }

    public SimpleDBConditionalCheckException(String message, Throwable cause) {
        super(message, cause);
    }

    public SimpleDBConditionalCheckException(Throwable cause) {
        super(cause);
    }
}
