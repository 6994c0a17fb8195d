/*
 * Checks HashUtils HMAC and plain digest helpers against fixed hex and Base64 outputs for fixed
 * inputs. It also checks the exception raised for an unknown HMAC algorithm name.
 */
package com.branovex.drmtoday.util;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class HashUtilsTest {

    private static final byte[] FOX = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.UTF_8);
    private static final byte[] KEY = "key".getBytes(StandardCharsets.UTF_8);

    @Test
    void hmacsAndPlainHashesGiveTheirKnownValues() throws Exception {
        // createHMACHash returns raw bytes, which are turned into lowercase hex for comparison: 32
        // bytes become 64 hex characters for SHA-256, and 16 bytes become 32 for MD5.
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                KeyUtils.byteArrayToHexString(HashUtils.createHMACHash(HashUtils.ALGORITHM_HMAC_SHA256, KEY, FOX)));
        assertEquals("80070713463e7749b90c2dc24911e275",
                KeyUtils.byteArrayToHexString(HashUtils.createHMACHash(HashUtils.ALGORITHM_HMAC_MD5, KEY, FOX)));
        // The 20-byte SHA-1 MAC encodes to 28 standard Base64 characters ending in one "=".
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=", HashUtils.createHMACHashBase64String(HashUtils.ALGORITHM_HMAC_SHA1, KEY, FOX));
        // An unknown name comes back as HashUtilsException with the name in its message.
        final HashUtilsException e = assertThrows(HashUtilsException.class, () -> HashUtils.createHMACHash("HmacNone", KEY, FOX));
        assertEquals("The given algorithm HmacNone could not be found", e.getMessage());

        // Plain digests of "abc": MD5 as a hex string, SHA-1 as bytes converted to hex, and
        // SHA-256 and SHA-512 as standard Base64. 32 bytes give 44 characters and 64 bytes give
        // 88.
        final byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.hashMD5Hex(abc));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", KeyUtils.byteArrayToHexString(HashUtils.hashSHA1(abc)));
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", HashUtils.hashSHA256Base64(abc));
        assertEquals("3a81oZNherrMQXNJriBBMRLm+k6JqX6iCp7u5ktV05ohkpkqJ0/BqDa6PCOj/uu9RU1EI2Q86A4qmslPpUyknw==",
                HashUtils.hashSHA512Base64(abc));
    }
}
