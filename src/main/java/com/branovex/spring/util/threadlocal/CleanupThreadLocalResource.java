package com.branovex.spring.util.threadlocal;

/**
 * A resource that holds {@link ThreadLocal} state which has to be removed when a thread's work is done.
 */
public interface CleanupThreadLocalResource {

    /**
     * Removes the {@link ThreadLocal} state of the current thread.
     */
    void cleanupThreadLocalResources();
}
