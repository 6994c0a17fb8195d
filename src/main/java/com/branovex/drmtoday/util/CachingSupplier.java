package com.branovex.drmtoday.util;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Calls its delegate once, on first use, and keeps the result, null included.
 */
public class CachingSupplier<T> implements Supplier<T> {

    private final Supplier<T> delegate;
    private boolean resolved;
    private T value;

    public CachingSupplier(Supplier<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized T get() {
        if (!resolved) {
            value = delegate.get();
            resolved = true;
        }
        return value;
    }

    /**
     * @return the value, empty when the delegate returned null
     */
    public Optional<T> optional() {
        return Optional.ofNullable(get());
    }
}
