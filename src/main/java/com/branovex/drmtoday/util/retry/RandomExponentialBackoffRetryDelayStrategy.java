/*
 * Computes retry delays with the same doubling and cap as the plain exponential back-off. On each
 * call, a random offset drawn from the instance's clock-seeded Random is added to the scale
 * factor, so equal retry counts can give different delays.
 */
package com.branovex.drmtoday.util.retry;

import java.util.Random;

/**
 * {@link RetryDelayStrategy} which implements a randomized exponential back-off.
 *
 * @see ExponentialBackoffRetryDelayStrategy
 */
public class RandomExponentialBackoffRetryDelayStrategy implements RetryDelayStrategy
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
  private final int scaleFactorRandomRange;
  private final long maxBackoffInMilliseconds;
  private final Random random = new Random(System.currentTimeMillis());

  public RandomExponentialBackoffRetryDelayStrategy(final int scaleFactor, final int scaleFactorRandomRange, long maxBackoffInMilliseconds)
  {
    this.scaleFactor = scaleFactor;
    this.scaleFactorRandomRange = scaleFactorRandomRange;
    this.maxBackoffInMilliseconds = maxBackoffInMilliseconds;
  }

  public RandomExponentialBackoffRetryDelayStrategy(final int scaleFactor, long maxBackoffInMilliseconds)
  {
    this.scaleFactor = scaleFactor;
    // The range defaults to a quarter of the scale factor, so 300 gives 75 and drawn factors of
    // 300 to 374. Random.nextInt throws for a bound of zero or less, so this constructor needs a
    // scale factor of at least 4.
    this.scaleFactorRandomRange = scaleFactor / 4;
    this.maxBackoffInMilliseconds = maxBackoffInMilliseconds;
  }

  public RandomExponentialBackoffRetryDelayStrategy()
  {
    this(SCALE_FACTOR, MAX_BACKOFF_IN_MILLISECONDS);
  }

  @Override
  public long getNextDelayMilliseconds(final int retries, Throwable cause)
  {
    if (retries <= 0) {
      return 0;
    }

    final int usedScaleFactor = scaleFactor + random.nextInt(scaleFactorRandomRange);
    // For example, retry 3 with a drawn factor of 320 gives 4 * 320 = 1280 ms. The exponent cap of
    // 20 and the maximum back-off bound the result.
    return Math.min((1l << Math.min(20, (retries - 1))) * usedScaleFactor, maxBackoffInMilliseconds);
  }
}
