package com.branovex.drmtoday.util;

import com.branovex.drmtoday.util.command.Command;
import com.branovex.drmtoday.util.command.CommandUtils;
import com.branovex.drmtoday.util.retry.NoRetryDelayStrategy;
import com.branovex.drmtoday.util.retry.RetryDelayStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls a {@link Command} and calls it again when it throws one of the retry exceptions (any exception if none are
 * given), waiting as the {@link RetryDelayStrategy} says. Other exceptions are thrown at once.
 */
public class RetryExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(RetryExecutor.class);

    private final int retries;
    private final Class<? extends Exception>[] retryExceptions;
    private RetryDelayStrategy retryDelayStrategy = new NoRetryDelayStrategy();

    /**
     * @param retries         How often a failed command is called again
     * @param retryExceptions The exceptions that lead to a retry; null or empty for all
     */
    public RetryExecutor(int retries, Class<? extends Exception>[] retryExceptions) {
        this.retries = retries;
        this.retryExceptions = retryExceptions;
    }

    public void setRetryDelayStrategy(RetryDelayStrategy retryDelayStrategy) {
        this.retryDelayStrategy = retryDelayStrategy;
    }

    /**
     * @return what the command returned
     * @throws X                                   an exception of the command that leads to no retry
     * @throws RetryExecutorNoMoreRetriesException when the command failed on its last retry
     */
    public <T, X extends Exception> T retry(Command<T, X> command) throws X, RetryExecutorNoMoreRetriesException {
        for (int retry = 0; ; retry++) {
            try {
                return command.call();
            } catch (Exception e) {
                if (!isRetryException(e)) {
                    throw CommandUtils.<X>rethrowGeneric(e);
                }
                if (retry >= retries) {
                    throw new RetryExecutorNoMoreRetriesException("Command failed after " + retries + " retries", e);
                }
                final long delay = retryDelayStrategy.getNextDelayMilliseconds(retry + 1, e);
                LOGGER.debug("Retry {} of {} in {}ms after: {}", retry + 1, retries, delay, e.toString());
                sleep(delay, e);
            }
        }
    }

    private boolean isRetryException(Exception e) {
        if (retryExceptions == null || retryExceptions.length == 0) {
            return true;
        }
        for (Class<? extends Exception> retryException : retryExceptions) {
            if (retryException.isInstance(e)) {
                return true;
            }
        }
        return false;
    }

    private static void sleep(long delay, Exception cause) throws RetryExecutorNoMoreRetriesException {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RetryExecutorNoMoreRetriesException("Interrupted while waiting for the next retry", cause);
        }
    }
}
