/*
 * Logical AND over a fixed group of predicates: test passes only when every predicate accepts the
 * value, and it stops at the first rejection. With no predicates it accepts every value.
 */
package com.branovex.drmtoday.util.function;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nonnull;

public final class ConjunctPredicate<T> implements Predicate<T> {
    private final Collection<Predicate<T>> predicates;

    public ConjunctPredicate(@Nonnull Collection<Predicate<T>> predicates) {
        Objects.requireNonNull(predicates);
        // The collection is stored as given, not copied, so later changes to it change what test
        // checks.
        this.predicates = predicates;
    }

    @SafeVarargs
    public ConjunctPredicate(@Nonnull Predicate<T>... predicates) {
        Objects.requireNonNull(predicates);
        this.predicates = Arrays.asList(predicates);
    }

    @Override
    public boolean test(T t) {
        for (Predicate<T> predicate : predicates) {
            if (!predicate.test(t)) {
                return false;
            }
        }
        return true;
    }
}
