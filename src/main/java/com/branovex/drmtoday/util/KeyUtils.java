package com.branovex.drmtoday.util;

import java.security.SecureRandom;

/**
 * Utility methods for creating keys and converting them between bytes and hex strings.
 */
public final class KeyUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private KeyUtils() {
        // Prevent instantiation.
    }

    /**
     * @param length The number of bytes
     * @return length bytes from a secure random generator
     */
    public static byte[] createRandomByteArray(int length) {
        final byte[] ret = new byte[length];
        RANDOM.nextBytes(ret);
        return ret;
    }

    /**
     * @param hexString A hex string of even length, upper or lower case
     * @return The bytes the hex string represents
     * @throws IllegalArgumentException if the string is not a valid hex string
     */
    public static byte[] hexStringToByteArray(String hexString) {
        if (hexString.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string has to have an even length: " + hexString);
        }
        final byte[] ret = new byte[hexString.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            final int high = Character.digit(hexString.charAt(2 * i), 16);
            final int low = Character.digit(hexString.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hexString);
            }
            ret[i] = (byte) ((high << 4) | low);
        }
        return ret;
    }

    /**
     * @param bytes The bytes to convert
     * @return The lower case hex string of the bytes
     */
    public static String byteArrayToHexString(byte[] bytes) {
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }
}
