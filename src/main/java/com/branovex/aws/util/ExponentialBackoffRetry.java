/*
 * Runs a job and, when it throws a retryable AWS exception, sleeps and runs it again, up to
 * maxRetries further attempts. The wait before retry n is nextWaitTimeMS * n. With the defaults of
 * 400 ms and 3 retries, a job that keeps failing runs four times, pausing 400, 800 and 1200 ms,
 * and the fourth exception is rethrown. retryAfterThisException decides which exceptions count as
 * retryable and can be overridden.
 */
package com.branovex.aws.util;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * With that class you can retry unreliable code blocks with exponential backoff while
 * catching Amazon Service Exceptions.
 *
 */
@SuppressWarnings("ImplicitMagicNumber")
public class ExponentialBackoffRetry {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExponentialBackoffRetry.class);

    private long nextWaitTimeMS = 400L;

    private int maxRetries = 3;

    public ExponentialBackoffRetry(final long nextWaitTimeMS) {
        this.nextWaitTimeMS = nextWaitTimeMS;
    }

    public ExponentialBackoffRetry(final long nextWaitTimeMS, final int maxRetries) {
        this.nextWaitTimeMS = nextWaitTimeMS;
        this.maxRetries = maxRetries;
    }

    public ExponentialBackoffRetry(final int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @SuppressWarnings("BooleanExpressionComplexity")
    public <T> T execute(final ExponentialBackoffRetryJob<T> job) throws Exception {
        Exception lastException = null;
        int retry = 0;

        // With a negative maxRetries the body never runs and the RuntimeException below is thrown.
        while (maxRetries >= retry) {
            if (retry > 0) {
                try {
                    Thread.sleep(nextWaitTimeMS * retry);
                } catch (final InterruptedException e) {
                    // An interrupt during the wait ends the retries by rethrowing the exception
                    // that caused them.
                    if (lastException != null) {
                        LOGGER.error("Caught InterruptedException", e);
                        throw lastException;
                    } else {
                        break;
                    }
                }

            }

            try {
                return job.execute();
            } catch (final Exception e) {
                // On the final attempt, or for an exception not deemed retryable, the original
                // exception propagates unchanged.
                if (retry != maxRetries && retryAfterThisException(e)) {
                    if (LOGGER.isWarnEnabled()) {
                        LOGGER.warn("Retrying after Exception " + e.getMessage());
                    }
                    lastException = e;
                    retry++;
                } else {
                    throw e;
                }
            }

        }

        throw new RuntimeException(
                "Last try didn't return AND didn't throw an Exception. This should never happen");
    }

    public void setNextWaitTimeMS(final long nextWaitTimeMS) {
        this.nextWaitTimeMS = nextWaitTimeMS;
    }

    public void setMaxRetries(final int maxRetries) {
        this.maxRetries = maxRetries;
    }

    protected boolean retryAfterThisException(final Exception e) {
        // AmazonServiceException extends AmazonClientException, so it is tested first: only 5xx
        // service responses are retried, while 4xx responses fall through to false.
        if (e instanceof AmazonServiceException) {
            int statusCode = ((AmazonServiceException) e).getStatusCode();
            return statusCode >= 500 && statusCode < 600;
        } else if (e instanceof AmazonClientException) {
            // Seems we have problems to connect to Amazon - Retry
            return true;
        }

        // we don't retry on any other exceptions
        return false;
    }
}
