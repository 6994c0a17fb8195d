package com.branovex.aws.util;

/**
 * Same as ExponentialBackoffRetryJob but without a return value
 *
 * @see ExponentialBackoffRetryJob
 */
public abstract class NonReturningExponentialBackoffRetryJob implements ExponentialBackoffRetryJob<Object> {

    @Override
    public Object execute() throws Exception {
        // The result is always null, so the retry's execute returns null for these jobs.
        executeNR();
        return null;
    }

    public abstract void executeNR() throws Exception;
}
