package com.branovex.drmtoday.util;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

/**
 * AES-CTR helpers: the 16 byte IV is an 8 byte counter (big endian) followed by an 8 byte block counter starting at 0.
 */
public final class CryptUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptUtils() {
        // Prevent instantiation.
    }

    public static long createAesCtrCounter() {
        return RANDOM.nextLong();
    }

    public static byte[] createIVFromAesCtrCounter(long counter) {
        return ByteBuffer.allocate(16).putLong(counter).putLong(0L).array();
    }
}
