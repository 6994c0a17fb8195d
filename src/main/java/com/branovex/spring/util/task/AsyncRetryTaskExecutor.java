/*
 * Wraps a delegate AsyncTaskExecutor so that each task runs through a RetryExecutor, configured
 * from retries, retryExceptions and an optional retryDelayStrategy. The execute methods wrap the
 * Runnable so that runtime failures and running out of retries are logged on the worker thread and
 * go no further. The submit methods wrap the task so the outcome of the retry run, either its
 * value or its exception, reaches the returned Future. The delegate executor must be set before
 * any task is handed in.
 */
package com.branovex.spring.util.task;

import com.branovex.drmtoday.util.RetryExecutor;
import com.branovex.drmtoday.util.RetryExecutorNoMoreRetriesException;
import com.branovex.drmtoday.util.command.Command;
import com.branovex.drmtoday.util.retry.RetryDelayStrategy;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.task.AsyncTaskExecutor;

public class AsyncRetryTaskExecutor implements AsyncTaskExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncRetryTaskExecutor.class);
    protected AsyncTaskExecutor executor;

    /**
     * Default of 3, used for each RetryExecutor this class creates.
     */
    protected int retries = 3;
    protected Class<? extends Exception>[] retryExceptions;
    protected RetryDelayStrategy retryDelayStrategy;

    @Required
    public void setExecutor(AsyncTaskExecutor executor) {
        this.executor = executor;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setRetryExceptions(Class<? extends Exception>[] retryExceptions) {
        this.retryExceptions = retryExceptions;
    }

    public void setRetryDelayStrategy(RetryDelayStrategy retryDelayStrategy) {
        this.retryDelayStrategy = retryDelayStrategy;
    }

    @Override
    public void execute(final Runnable task) {
        executor.execute(wrap(task));
    }


    @Override
    public void execute(final Runnable task, long startTimeout) {
        executor.execute(wrap(task), startTimeout);
    }

    /**
     * The returned Runnable swallows RuntimeException and RetryExecutorNoMoreRetriesException
     * after logging them, so neither reaches the delegate executor's thread.
     */
    private Runnable wrap(Runnable runnable) {
        return () -> {
            try {
                getConfiguredRetryExecutor().retry(Command.forRunnable(runnable));
            } catch (RuntimeException e) {
                LOGGER.error("RuntimeException caught", e);
            } catch (RetryExecutorNoMoreRetriesException e) {
                LOGGER.error("Reached retry maximum: " + retries, e);
            }
        };
    }

    @Override
    public Future<?> submit(Runnable task) {
        // Turns the Runnable into a Callable that returns null, so it shares the retry path and
        // its Future yields null when it succeeds.
        return submit(() -> {
            task.run();
            return null;
        });
    }

    @Override
    public <T> Future<T> submit(final Callable<T> task) {
        return executor.submit(() -> {
            return getConfiguredRetryExecutor().retry(Command.forCallable(task));
        });
    }

    private RetryExecutor getConfiguredRetryExecutor() {
        // getRetryExecutor is called for every task run, and the default version builds a new
        // RetryExecutor each time, so tasks do not share retry state.
        final RetryExecutor retryExecutor = getRetryExecutor();
        // If no strategy is set, the RetryExecutor's delay setting is left unchanged.
        if (retryDelayStrategy != null) {
            retryExecutor.setRetryDelayStrategy(retryDelayStrategy);
        }
        return retryExecutor;
    }

    protected RetryExecutor getRetryExecutor() {
        return new RetryExecutor(retries, retryExceptions);
    }

}
