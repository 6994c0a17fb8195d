/*
 * Checks that ConjunctPredicate holds only when every predicate holds, that an empty collection
 * holds for any input, and that a null collection is rejected when it is constructed.
 */
package com.branovex.drmtoday.util.function;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConjunctPredicateTest {

    @Test
    void allPredicatesMustHoldAndNoneHoldsTrivially() {
        final ConjunctPredicate<String> hexKey = new ConjunctPredicate<>(s -> s.length() == 4, s -> s.matches("[0-9a-f]*"));
        assertTrue(hexKey.test("00ff"));
        assertFalse(hexKey.test("00fg"));
        // "00f" passes the hex check but fails the length-4 check, so one failing predicate is
        // enough.
        assertFalse(hexKey.test("00f"));
        final Predicate<String> notEmpty = s -> !s.isEmpty();
        assertFalse(new ConjunctPredicate<>(Arrays.asList(notEmpty)).test(""));
        assertTrue(new ConjunctPredicate<String>(Collections.emptyList()).test("anything"));
        // The cast chooses the Collection constructor; a bare null would also match the varargs
        // one and not compile.
        assertThrows(NullPointerException.class, () -> new ConjunctPredicate<String>((java.util.Collection<Predicate<String>>) null));
    }
}
