package com.branovex.aws.s3.api;

/**
 * Thrown when the requested S3 object does not exist.
 */
public class ObjectNotFoundException extends S3FacadeException {

    private static final long serialVersionUID = 1L;

    public ObjectNotFoundException(String message) {
        super(message);
    }

}
