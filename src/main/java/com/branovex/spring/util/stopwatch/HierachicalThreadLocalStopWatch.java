/*
 * Gives each thread its own HierarchicalStopWatch, created on first use, and passes start, stop,
 * result and per-thread disabling on to it. The active flag is shared by all threads: once
 * setActive(false) is called, every method returns at once, with 0 or fixed text, and never
 * touches the thread's watch. cleanupThreadLocalResources drops only the calling thread's watch,
 * so that thread's next call begins a new log.
 */
package com.branovex.spring.util.stopwatch;

import com.branovex.spring.util.threadlocal.CleanupThreadLocalResource;

public class HierachicalThreadLocalStopWatch implements CleanupThreadLocalResource {
    private final ThreadLocal<HierarchicalStopWatch> threadLocalHierarchicalStopWatch = new ThreadLocal<>();
    private boolean active = true;

    public void start(String task) {
        if (!active  ) {
            return;
        }
        getThreadLocalStopwatch().start(task);
    }

    public long stop() {
        if (!active  ) {
            return 0;
        }
        return getThreadLocalStopwatch().stop();
    }

    public String getResult() {
        if (!active  ) {
            return "timing disabled";
        }
        return getThreadLocalStopwatch().toString();
    }

    public void disableForThisThread() {
        if (!active  ) {
            return;
        }
        getThreadLocalStopwatch().disableForThisThread();
    }

    /**
     * Creates and stores a watch on the thread's first call, so every later call from that thread
     * adds to the same log.
     */
    private HierarchicalStopWatch getThreadLocalStopwatch() {
        HierarchicalStopWatch hierarchicalStopWatch = threadLocalHierarchicalStopWatch.get();
        if (hierarchicalStopWatch == null) {
            hierarchicalStopWatch = new HierarchicalStopWatch();
            threadLocalHierarchicalStopWatch.set(hierarchicalStopWatch);
        }

        return hierarchicalStopWatch;
    }

    /**
     * Cleanup up {@link ThreadLocal} resources.
     */
    @Override
    public void cleanupThreadLocalResources() {
        HierarchicalStopWatch hierarchicalStopWatch = threadLocalHierarchicalStopWatch.get();
        if (hierarchicalStopWatch == null) {
            return;
        }

        // After removal, the next call from this thread gets a fresh watch with an empty log and
        // stack.
        threadLocalHierarchicalStopWatch.remove();
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
