/*
 * Checks the delays of the retry strategies. Exponential backoff gives 0 for retry 0 or less,
 * doubles from its scale factor, stops doubling at a factor of 2^20 and never exceeds its maximum.
 * Random backoff stays in a range that doubles the same way, and NoRetryDelayStrategy gives 0.
 */
package com.branovex.drmtoday.util.retry;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RetryDelayStrategiesTest {

    @Test
    void exponentialBackoffDoublesFromTheScaleFactorUpToTheMaximumAndNoRetryDelayIsZero() {
        final RetryDelayStrategy strategy = new ExponentialBackoffRetryDelayStrategy();
        // Retry n gives 300·2^(n−1) up to 20000: retry 7 is 19200, and retry 8 would be 38400 but
        // is capped at 20000.
        final long[] expected = {0, 300, 600, 1200, 2400, 4800, 9600, 19200, 20000, 20000};
        for (int retry = 0; retry < expected.length; retry++) {
            assertEquals(expected[retry], strategy.getNextDelayMilliseconds(retry, null));
        }
        final RetryDelayStrategy custom = new ExponentialBackoffRetryDelayStrategy(10, 100_000_000L);
        assertEquals(0, custom.getNextDelayMilliseconds(-1, null));
        // Retry 1000 gives 10·2^20 = 10485760, below the 100000000 maximum, so the doubling stops
        // at 2^20 instead of overflowing.
        assertEquals(10L << 20, custom.getNextDelayMilliseconds(1000, null));
        assertEquals(0, new NoRetryDelayStrategy().getNextDelayMilliseconds(5, new RuntimeException()));
    }

    @Test
    void randomBackoffStaysBetweenTheScaleAndTheScalePlusItsRangeTimesTheDoubling() {
        // With scale 100, range 50 and maximum 5000, a delay lies in [min(100·f, 5000), min(150·f,
        // 5001)) with f = 2^(retry−1). For retry 3 that is [400, 600); for retry 7 it is exactly
        // 5000.
        final RetryDelayStrategy strategy = new RandomExponentialBackoffRetryDelayStrategy(100, 50, 5000);
        assertEquals(0, strategy.getNextDelayMilliseconds(0, null));
        for (int i = 0; i < 200; i++) {
            final int retry = 1 + i % 7;
            final long delay = strategy.getNextDelayMilliseconds(retry, null);
            final long factor = 1L << (retry - 1);
            assertTrue(delay >= Math.min(100 * factor, 5000) && delay < Math.min(150 * factor, 5001), retry + ": " + delay);
        }
        // The default random strategy is capped at 20000 by retry 30.
        assertEquals(20000, new RandomExponentialBackoffRetryDelayStrategy().getNextDelayMilliseconds(30, null));
    }
}
