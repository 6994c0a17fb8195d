package com.branovex.drmtoday.util;

/**
 * Converts a 16 byte key id between the UUID byte order (big endian) and the GUID byte order (little endian)
 * in which the first three fields (4, 2 and 2 bytes) are stored in reverse.
 */
public final class UUIDEndianessUtils {

    private UUIDEndianessUtils() {
        // Prevent instantiation.
    }

    /**
     * @param uuidBytes 16 bytes in one byte order
     * @return a new array with the same 16 bytes in the other byte order
     */
    public static byte[] convertUUIDEndianess(byte[] uuidBytes) {
        if (uuidBytes == null || uuidBytes.length != UUIDHelper.UUID_BYTES_SIZE) {
            throw new IllegalArgumentException("A UUID has to consist of " + UUIDHelper.UUID_BYTES_SIZE + " bytes");
        }
        final byte[] ret = uuidBytes.clone();
        reverse(ret, 0, 4);
        reverse(ret, 4, 2);
        reverse(ret, 6, 2);
        return ret;
    }

    private static void reverse(byte[] bytes, int offset, int length) {
        for (int i = 0; i < length / 2; i++) {
            final byte tmp = bytes[offset + i];
            bytes[offset + i] = bytes[offset + length - 1 - i];
            bytes[offset + length - 1 - i] = tmp;
        }
    }
}
