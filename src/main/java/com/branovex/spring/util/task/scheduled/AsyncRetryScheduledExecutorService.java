/*
 * Runs each task on a TaskScheduler. When a run fails with one of the configured exception types,
 * the task is scheduled again after a delay from the RetryDelayStrategy, up to a fixed number of
 * retries. execute creates one AsyncRetryContext per task, which schedules a
 * ReschedulingFutureTask right away. When that FutureTask completes, its done hook calls
 * rescheduleIfNecessary, which reads the outcome and either stops or calls reschedule to queue a
 * new FutureTask for the same callable. A context's retry count and current task are changed under
 * stateChangeLock. Failures that end the retries are only logged and never reach the caller of
 * execute.
 */
package com.branovex.spring.util.task.scheduled;

import com.branovex.drmtoday.util.DateUtils;
import com.branovex.drmtoday.util.retry.RetryDelayStrategy;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.TaskScheduler;

public class AsyncRetryScheduledExecutorService implements TaskExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncRetryScheduledExecutorService.class);

    @SuppressWarnings("FieldCanBeLocal")
    private final TaskScheduler taskScheduler;

    @SuppressWarnings("FieldCanBeLocal")
    private final RetryDelayStrategy retryDelayStrategy;

    /**
     * Counts retries after the first run. With 3, runs that keep failing go retry 0→1→2→3, and at
     * 3 isRetriesLeft is false, so the task runs four times in all.
     */
    private final int retries;
    private final Class<? extends Throwable>[] retryExceptions;

    public AsyncRetryScheduledExecutorService(TaskScheduler taskScheduler,  RetryDelayStrategy retryDelayStrategy, int retries, Class<? extends Throwable>[] retryExceptions) {
        this.taskScheduler = taskScheduler;
        this.retryDelayStrategy = retryDelayStrategy;
        this.retries = retries;
        this.retryExceptions = retryExceptions;
    }

    @Override
    public void execute(Runnable task) {
        new AsyncRetryContext(task).start();
    }

    private class AsyncRetryContext {
        /**
         * Used only to tie together the log lines of one task's attempts.
         */
        private final UUID taskId = UUID.randomUUID();
        private final Callable<Runnable> callable;
        private volatile int retry = 0;
        private final Object stateChangeLock = new Object();

        private volatile ReschedulingFutureTask<Runnable> currentReschedulingFutureTask;

        private AsyncRetryContext(Callable<Runnable> callable) {
            this.callable = callable;

            // The first attempt is built with retry number 0.
            currentReschedulingFutureTask = new ReschedulingFutureTask<>(0, callable);
        }

        private AsyncRetryContext(Runnable runnable) {
            // The Runnable itself is used as the callable's result value, which nothing shown here
            // reads.
            this(Executors.callable(runnable, runnable));
        }

        public void start() {
            try {
                // Scheduled for now. A scheduler failure is logged and rethrown to the caller of
                // execute.
                taskScheduler.schedule(currentReschedulingFutureTask, new Date());
            } catch (RuntimeException | Error e) {
                LOGGER.error("::start: Exception caught", e);
                throw e;
            }
        }

        public void rescheduleIfNecessary() {
            synchronized (stateChangeLock) {
                // A cancelled attempt ends the retry chain.
                if (currentReschedulingFutureTask.isCancelled()) {
                    return;
                }
                try {
                    // done runs only after the task has finished, so a zero timeout returns at
                    // once. A successful run returns normally and nothing more is scheduled.
                    currentReschedulingFutureTask.get(0, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    LOGGER.error("Task " + taskId +
                            "This should not have happened. Getting interrupted while doing a get in the done " +
                            "method should not be possible because the task should not have to wait. " +
                            "Not rescheduling", e);
                } catch (ExecutionException e) {
                    // The cause is what the task threw. Subclasses of a configured type also
                    // match.
                    if (isRetryException(e.getCause())) {
                        if (isRetriesLeft(retry)) {
                            LOGGER.info("Task " + taskId + ": " +
                                    "Retrying task because caught Exception is a retryException. " +
                                    "This will be retry " + (retry + 1) + " of " + retries, e);
                            reschedule(e.getCause());
                        } else {
                            LOGGER.warn("Task " + taskId + ": " +
                                    "Not retrying task even if caught Exception is a retryException, " +
                                    "because there are no retries left", e);
                        }
                    } else {
                        LOGGER.warn("Task " + taskId + ": " +
                                "Not retrying task because caught Exception is not a retryException", e);
                    }
                } catch (CancellationException e) {
                    LOGGER.error("Task " + taskId + ": " +
                            "This should not have happened, as we already checked this state earlier by calling " +
                            "isCancelled. There is a bug somewhere. Go an find it! Not rescheduling.", e);
                } catch (RuntimeException e) {
                    LOGGER.error("Task " + taskId + ": " +
                            "Caught unexpected Exception while waiting for rescheduled task", e);
                } catch (TimeoutException e) {
                    LOGGER.error("Task " + taskId + ": " +
                                    "TimeoutException while waiting in get method for already finished task. This should" +
                                    " never have happened. Not rescheduling because this could be a big problem",
                            e);
                }
            }
        }

        private void reschedule(Throwable cause) {
            synchronized (stateChangeLock) {
                // The count goes up before the strategy is asked, so the first reschedule requests
                // the delay for retry 1.
                retry++;
                final long nextDelayMilliseconds = retryDelayStrategy.getNextDelayMilliseconds(retry, cause);
                LOGGER.info("Task " + taskId + ": " +
                        "Rescheduling task with delay: " + DateUtils.printTimeDiffMillis(nextDelayMilliseconds));
                final ReschedulingFutureTask<Runnable> futureTask = new ReschedulingFutureTask<>(retry, callable);
                try {
                    // The current task is replaced only after scheduling succeeds. If scheduling
                    // fails, it is set to null and the error is thrown back out of the finished
                    // task's done hook.
                    taskScheduler.schedule(futureTask, new Date(System.currentTimeMillis() + nextDelayMilliseconds));
                    currentReschedulingFutureTask = futureTask;
                } catch (RuntimeException | Error e) {
                    currentReschedulingFutureTask = null;
                    throw e;
                }
            }
        }

        private boolean isRetryException(Throwable e) {
            return isRetryException(e.getClass());
        }

        private boolean isRetryException(Class<? extends Throwable> exception) {
            // With an empty array, no exception is retried.
            for (Class<? extends Throwable> retryException : retryExceptions) {
                if (retryException.isAssignableFrom(exception)) {
                    return true;
                }
            }
            return false;
        }

        private boolean isRetriesLeft(int retry) {
            synchronized (stateChangeLock) {
                return retry < retries;
            }
        }

        private class ReschedulingFutureTask<T> extends FutureTask<T> {
            /**
             * The attempt number this FutureTask was created for: 0 for the first run, then 1, 2
             * and so on.
             */
            private final int retry;

            private ReschedulingFutureTask(int retry, Callable<T> callable) {
                super(callable);
                this.retry = retry;
            }

            @Override
            protected void done() {
                rescheduleIfNecessary();
            }

            public int getRetry() {
                return retry;
            }
        }
    }
}
