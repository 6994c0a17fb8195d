package com.branovex.drmtoday.util;

/**
 * Helpers for toString() methods that cope with null values.
 */
public final class ToStringUtils {

    private ToStringUtils() {
        // Prevent instantiation.
    }

    /**
     * @return the string in single quotes, or null unquoted
     */
    public static String quote(String string) {
        if (string == null) {
            return "null";
        }
        return "'" + string + "'";
    }

    /**
     * @return the bytes as hex string, or null
     */
    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        return KeyUtils.byteArrayToHexString(bytes);
    }
}
