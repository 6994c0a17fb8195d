/*
 * Checks HashBuilder output for each HashType against the well-known digests of "abc", as hex,
 * Base64 and raw bytes. A second test checks that updates add up, that a HashMethod ends after its
 * digest, and that int and long updates hash their big-endian bytes.
 */
package com.branovex.drmtoday.util.hash;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class HashBuilderTest {

    @Test
    void eachHashTypeGivesItsKnownDigestOfAbcAsHexBase64AndBytes() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashBuilder.create(HashType.MD5).update("abc").digestHex());
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashBuilder.create(HashType.SHA1).update("abc").digestHex());
        final String sha256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        assertEquals(sha256, HashBuilder.create(HashType.SHA256).update("abc").digestHex());
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
                HashBuilder.create(HashType.SHA512).update("abc".getBytes(StandardCharsets.UTF_8)).digestHex());
        // The same SHA-256 digest as above, in Base64 instead of hex.
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", HashBuilder.create(HashType.SHA256).update("abc").digestBase64());
        assertArrayEquals(Base64.getDecoder().decode("kAFQmDzST7DWlj99KOF/cg=="), HashBuilder.create(HashType.MD5).update("abc").digest());
    }

    @Test
    void updatesAccumulateNumbersCountBigEndianAndADigestEndsTheHash() {
        // update returns the HashMethod itself, so "a" then "bc" hash the same as "abc".
        final HashMethod split = HashBuilder.create(HashType.SHA256).update("a");
        split.update("bc");
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", split.digestHex());
        // After a digest, both update and digest throw IllegalStateException: a HashMethod serves
        // one hash.
        assertThrows(IllegalStateException.class, () -> split.update("more"));
        assertThrows(IllegalStateException.class, split::digest);

        final HashMethod numbers = HashBuilder.create(HashType.SHA1).update(0x01020304);
        numbers.update(5L);
        // 12 bytes are 4 for the int and 8 for the long; ByteBuffer is big-endian by default.
        final byte[] bytes = ByteBuffer.allocate(12).putInt(0x01020304).putLong(5L).array();
        assertEquals(HashBuilder.create(HashType.SHA1).update(bytes).digestHex(), numbers.digestHex());
    }
}
