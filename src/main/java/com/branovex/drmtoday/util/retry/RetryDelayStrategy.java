/*
 * Contract for how many milliseconds to wait before a retry, given its cause.
 */
package com.branovex.drmtoday.util.retry;

public interface RetryDelayStrategy
{
  long getNextDelayMilliseconds(final int retry, Throwable cause);
}
