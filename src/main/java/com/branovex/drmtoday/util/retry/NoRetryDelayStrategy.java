package com.branovex.drmtoday.util.retry;

/**
 * {@link RetryDelayStrategy} which always returns no delay.
 */
public class NoRetryDelayStrategy implements RetryDelayStrategy
{
  @Override
  public long getNextDelayMilliseconds(final int retry, Throwable cause)
  {
    // This is always zero, so the caller retries at once.
    return 0;
  }
}
