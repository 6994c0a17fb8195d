/*
 * Checks that Command.forRunnable runs its runnable and returns null. It also checks that
 * CommandUtils.rethrowGeneric rethrows a runtime exception unchanged and lets a checked exception
 * from a Command escape as its own type, as the same instance.
 */
package com.branovex.drmtoday.util.command;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandUtilsTest {

    @Test
    void commandsWrapCallsAndRethrowGenericThrowsRuntimeExceptionsAndHandsCheckedOnesBack() {
        final AtomicBoolean ran = new AtomicBoolean();
        assertNull(Command.forRunnable(() -> ran.set(true)).call());
        assertTrue(ran.get());
        final IllegalStateException runtime = new IllegalStateException("rt");
        assertSame(runtime, assertThrows(IllegalStateException.class, () -> CommandUtils.rethrowGeneric(runtime)));
        final IOException checked = new IOException("io");
        final Command<Void, Exception> failing = Command.forCallable(() -> {
            throw checked;
        });
        // The type argument IOException lets the lambda throw a checked exception that it never
        // declared. assertSame shows it is neither wrapped nor copied.
        assertSame(checked, assertThrows(IOException.class, () -> {
            try {
                failing.call();
            } catch (Exception e) {
                throw CommandUtils.<IOException>rethrowGeneric(e);
            }
        }));
    }
}
