/*
 * Computes retry delays that double with each retry from a scale factor and are capped at a
 * maximum. A retry count of zero or less yields no delay.
 */
package com.branovex.drmtoday.util.retry;

/**
 * {@link RetryDelayStrategy} which implements an exponential back-off.
 *
 * @see #SCALE_FACTOR
 */
public class ExponentialBackoffRetryDelayStrategy implements RetryDelayStrategy
{
  /**
   * Default scale factor in milliseconds: 300
   */
  private static final int SCALE_FACTOR = 300;

  /**
   * Maximum back-off in Milliseconds: 20000
   */
  private static final long MAX_BACKOFF_IN_MILLISECONDS = 20 * 1000;

  private final int scaleFactor;
  private final long maxBackoffInMilliseconds;

  public ExponentialBackoffRetryDelayStrategy(final int scaleFactor, long maxBackoffInMilliseconds)
  {
    this.scaleFactor = scaleFactor;
    this.maxBackoffInMilliseconds = maxBackoffInMilliseconds;
  }

  public ExponentialBackoffRetryDelayStrategy()
  {
    this(SCALE_FACTOR, MAX_BACKOFF_IN_MILLISECONDS);
  }

  @Override
  public long getNextDelayMilliseconds(final int retries, Throwable cause)
  {
    if (retries <= 0) {
      return 0;
    }

    // With the defaults, retry 1 gives 1 * 300 = 300 ms and retry 4 gives 8 * 300 = 2400 ms. Retry
    // 8 gives 128 * 300 = 38400 ms, which is capped to 20000. The shift is limited to 20, so the
    // long product stays bounded.
    return Math.min((1L << Math.min(20, (retries-1))) * scaleFactor, maxBackoffInMilliseconds);
  }
}
