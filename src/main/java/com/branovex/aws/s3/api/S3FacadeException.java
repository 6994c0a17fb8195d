/*
 * Checked exception raised by S3Facade operations, whose four constructors pass message and cause
 * straight to Exception. S3FacadeImpl uses it for ambiguous lookups and failed content reads.
 */
package com.branovex.aws.s3.api;

public class S3FacadeException extends Exception {

    private static final long serialVersionUID = 1L;

    public S3FacadeException() {
        super();
    }

    public S3FacadeException(String message) {
        super(message);
    }

    public S3FacadeException(String message, Throwable cause) {
        super(message, cause);
    }

    public S3FacadeException(Throwable cause) {
        super(cause);
    }

}
