package com.branovex.drmtoday.util;

/**
 * Thrown by the {@link RetryExecutor} when a command still fails after the last retry.
 */
public class RetryExecutorNoMoreRetriesException extends Exception {

    private static final long serialVersionUID = 1L;

    public RetryExecutorNoMoreRetriesException(String message, Throwable cause) {
        super(message, cause);
    }
}
