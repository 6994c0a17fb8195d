/*
 * Checks which failures ExponentialBackoffRetry.execute retries and how many attempts it allows.
 * Each test counts calls of the callable in an AtomicInteger: service exceptions with 5xx status
 * and AmazonClientException are retried, while a 400 service exception and an exception of another
 * type leave after one call. With a retry count of n the callable runs at most n + 1 times, and
 * the last failure is what escapes.
 */
package com.branovex.aws.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * {@link ExponentialBackoffRetry}: which failures it retries, and how often.
 */
class ExponentialBackoffRetryTest {

    @Test
    void retriesServerErrorsAndClientFailuresUntilTheCallSucceeds() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        // Call 1 throws a 503, call 2 a client exception, call 3 returns "done", so both kinds are
        // retried and the first success's value comes back.
        assertEquals("done", new ExponentialBackoffRetry(1, 3).execute(() -> {
            if (calls.incrementAndGet() == 1) {
                throw serviceException(503);
            }
            if (calls.get() == 2) {
                throw new AmazonClientException("connection refused");
            }
            return "done";
        }));
        // Three calls fit within the three retries allowed.
        assertEquals(3, calls.get());
    }

    @Test
    void givesUpAfterTheLastRetryWithTheLastFailure() {
        final AtomicInteger calls = new AtomicInteger();
        // The status grows with each call (501, 502, 503), so the status of the thrown exception
        // shows which attempt's failure is rethrown.
        final AmazonServiceException thrown = assertThrows(AmazonServiceException.class,
                () -> new ExponentialBackoffRetry(1, 2).execute(() -> {
                    throw serviceException(500 + calls.incrementAndGet());
                }));
        // With 2 retries: one first call plus two retries gives 3 calls, and the last one threw
        // 503.
        assertEquals(3, calls.get());
        assertEquals(503, thrown.getStatusCode());
    }

    @Test
    void doesNotRetryClientErrorsOrOtherExceptions() {
        final AtomicInteger calls = new AtomicInteger();
        // One instance is thrown, so assertSame proves it leaves execute unwrapped and unretried.
        final AmazonServiceException badRequest = serviceException(400);
        assertSame(badRequest, assertThrows(AmazonServiceException.class,
                () -> new ExponentialBackoffRetry(1, 3).execute(() -> {
                    calls.incrementAndGet();
                    throw badRequest;
                })));
        assertThrows(IllegalStateException.class, () -> new ExponentialBackoffRetry(1, 3).execute(() -> {
            calls.incrementAndGet();
            throw new IllegalStateException();
        }));
        // The counter is shared by both executions; 2 means each callable ran exactly once.
        assertEquals(2, calls.get());
    }

    /**
     * Sets only the status code besides the message, so each test controls just the field that
     * separates 4xx from 5xx.
     */
    private static AmazonServiceException serviceException(final int status) {
        final AmazonServiceException e = new AmazonServiceException("status " + status);
        e.setStatusCode(status);
        return e;
    }
}
