/*
 * Checks that a Validator built from chained checks keeps every failed check as a Result carrying
 * its method name, message, number and exception. collect returns those results in order, and
 * validate throws the first one's exception itself. The second test covers build with an exception
 * class and constructor arguments, which are passed ahead of the message. It also covers a class
 * with no message constructor, which fails at the check when given a message.
 */
package com.branovex.drmtoday.util;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ValidatorTest {

    @Test
    void collectGathersEveryFailureInOrderAndValidateThrowsTheFirst() {
        // Three of the nine checks pass: notBlank on "x", isLong on an 11-digit value that is too
        // large for an int but fits a long, and the 36-character UUID. The 35-character UUID
        // fails, along with the other five.
        final Validator validator = Validator.build()
                .notBlank(" ", "blank")
                .notBlank("x", "unused")
                .isInt(null, "no int")
                .isLong("12345678901", "unused")
                .isUUID("3f2504e0-4f89-41d3-9a0c-0305e82c3301", "unused")
                .isUUID("3f2504e0-4f89-41d3-9a0c-0305e82c330", "short uuid")
                .isIn(new int[]{1, 2}, 3)
                .hasMaxSize(Arrays.asList(1, 2, 3), 2)
                .noNullElements(Arrays.asList("a", null));
        final List<Validator.Result> failures = validator.collect();
        // The failures list is the assertion message, so a wrong count shows which checks failed.
        assertEquals(6, failures.size(), failures.toString());
        assertEquals(Arrays.asList("notBlank", "isInt", "isUUID", "isIn", "maxSize", "noNullElements"),
                Arrays.asList(failures.stream().map(Validator.Result::getMethod).toArray()));
        assertEquals("The validated value could not be found in the source array. Value=3", failures.get(3).getMessage());
        // The last failure comes from the ninth check but has number 6, so numbers count failures
        // from 1, not check positions.
        assertEquals(6, failures.get(5).getNr());
        final IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, validator::validate);
        // assertSame proves validate throws the very exception stored in the first Result, not a
        // new one.
        assertSame(failures.get(0).getException(), thrown);
        assertEquals("blank", thrown.getMessage());

        // These checks get no message argument, and they all pass, so validate returns normally.
        Validator.build().notEmpty("x").isTrue(true).notNull(1).validate();
        assertTrue(Validator.build().hasSize(new byte[16], 16).collect().isEmpty());
    }

    @Test
    void validateThrowsTheConfiguredExceptionWithItsParametersAndTheMessageLast() {
        // The parts "f" and "alse" after the condition come out as the single message "false".
        assertEquals("false", assertThrows(IllegalStateException.class,
                () -> Validator.build(IllegalStateException.class).isTrue(false, "f", "alse").validate()).getMessage());
        // The 409 goes to the constructor first and the message last, matching
        // CodedException(Integer, String).
        final CodedException coded = assertThrows(CodedException.class,
                () -> Validator.build(CodedException.class, 409).notNull(null, "missing").validate());
        assertEquals(409, coded.code);
        assertEquals("missing", coded.getMessage());
        // The parameter types are given explicitly here, and the int array is empty, so notEmpty
        // fails and 400 reaches the constructor.
        assertEquals(400, assertThrows(CodedException.class, () -> Validator
                .build(CodedException.class, new Class[]{Integer.class}, 400).notEmpty(new int[0]).validate()).code);
        // NoMessageException has no constructor that takes a message, so giving one fails at the
        // check itself, before validate.
        assertThrows(IllegalStateException.class, () -> Validator.build(NoMessageException.class).notNull(null, "m"));
        // With a null message the no-argument constructor is used, and the failure surfaces only
        // at validate.
        assertThrows(NoMessageException.class, () -> Validator.build(NoMessageException.class).notNull(null, null).validate());
    }

    /**
     * Its constructor order (Integer code, then message) is what build with extra arguments needs
     * to find.
     */
    public static class CodedException extends RuntimeException {
        final int code;

        public CodedException(Integer code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class NoMessageException extends RuntimeException {
        public NoMessageException() {
        }
    }
}
