/*
 * Checked base exception for the SimpleDB facade: every SimpleDBFacade method declares it, and
 * SimpleDBConditionalCheckException extends it. Its constructors forward message and cause to
 * Exception.
 */
package com.branovex.aws.simpledb.api;

public class SimpleDBFacadeException extends Exception {

    private static final long serialVersionUID = 1L;

    public SimpleDBFacadeException() {
        super();
    }

    public SimpleDBFacadeException(String message) {
        super(message);
    }

    public SimpleDBFacadeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SimpleDBFacadeException(Throwable cause) {
        super(cause);
    }

}
