package com.branovex.drmtoday.util;

import java.nio.ByteBuffer;

public final class Utils {

    private Utils() {
        // Prevent instantiation.
    }

    /**
     * @return the 4 bytes of the value, big endian
     */
    public static byte[] intToByteArray(int value) {
        return ByteBuffer.allocate(Integer.BYTES).putInt(value).array();
    }

    /**
     * @return the 8 bytes of the value, big endian
     */
    public static byte[] longToByteArray(long value) {
        return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
    }
}
