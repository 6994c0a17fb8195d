package com.branovex.drmtoday.upfrontauth;

/**
 * This exception is raised if a DRM Today authentication token (JWT) cannot be parsed or is rejected.
 *
 */
public class AuthTokenValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers of ParsedDTJwt are not forced to catch it.
     */
    public AuthTokenValidationException(String msg) {
        super(msg);
    }

    public AuthTokenValidationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
