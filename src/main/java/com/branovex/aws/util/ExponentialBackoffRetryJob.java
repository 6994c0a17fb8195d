package com.branovex.aws.util;

/**
 * This interface allows you to simply retry unreliable code blocks with exponential backoff.
 *
 */
public interface ExponentialBackoffRetryJob<T> {

    /**
     * Any thrown exception goes to retryAfterThisException to decide whether another attempt
     * follows.
     */
    T execute() throws Exception;
}
