/*
 * Unchecked wrapper for NoSuchAlgorithmException, so digest lookups can fail without a checked
 * throws clause.
 */
package com.branovex.drmtoday.util.hash.exception;

import java.security.NoSuchAlgorithmException;

public class NoSuchAlgorithmRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NoSuchAlgorithmRuntimeException(NoSuchAlgorithmException e) {
        super(e);
    }
}
