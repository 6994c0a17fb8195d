/*
 * Formats a signed duration as hours, minutes, seconds and milliseconds. The nanosecond variant
 * first truncates to milliseconds.
 */
package com.branovex.drmtoday.util;

import java.util.concurrent.TimeUnit;

/**
 * Prints time differences in a human readable form (H:MM:SS.mmm).
 */
public final class DateUtils {

    private DateUtils() {
        // Prevent instantiation.
    }

    public static String printTimeDiffMillis(long millis) {
        // The sign is split off and the absolute value is formatted, and hours are not capped. For
        // example, -1500 gives -0:00:01.500 and 90061001 gives 25:01:01.001.
        final String sign = millis < 0 ? "-" : "";
        final long abs = Math.abs(millis);
        return String.format("%s%d:%02d:%02d.%03d", sign, TimeUnit.MILLISECONDS.toHours(abs),
                TimeUnit.MILLISECONDS.toMinutes(abs) % 60, TimeUnit.MILLISECONDS.toSeconds(abs) % 60, abs % 1000);
    }

    public static String printTimeDiffNanos(long nanos) {
        // toMillis truncates toward zero, so 1999999 ns becomes 1 ms.
        return printTimeDiffMillis(TimeUnit.NANOSECONDS.toMillis(nanos));
    }
}
