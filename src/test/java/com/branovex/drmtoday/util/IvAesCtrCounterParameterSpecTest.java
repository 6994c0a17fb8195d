/*
 * Round-trips AES/CTR/NoPadding with a fixed 128-bit key and counter 1, using
 * IvAesCtrCounterParameterSpec as the parameter spec. The 35-byte plaintext spans three blocks (16
 * + 16 + 3), and because there is no padding the cipher text has the same length. It also checks
 * that no-argument specs differ in counter and that their IV matches
 * CryptUtils.createIVFromAesCtrCounter.
 */
package com.branovex.drmtoday.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

/**
 * The spec's IV is the counter (big endian) followed by a block counter starting at 0; AES/CTR with it decrypts what it
 * encrypted. The known cipher text was made with {@code openssl enc -aes-128-ctr}.
 */
class IvAesCtrCounterParameterSpecTest {

    private static final SecretKeySpec KEY = new SecretKeySpec(KeyUtils.hexStringToByteArray("00112233445566778899aabbccddeeff"), "AES");
    private static final byte[] PLAIN = "a key ingest of more than one block".getBytes(StandardCharsets.UTF_8);

    @Test
    void aesCtrEncryptsToTheKnownTextAndDecryptsWithTheSameCounter() throws Exception {
        final IvAesCtrCounterParameterSpec spec = new IvAesCtrCounterParameterSpec(1L);
        // Counter 1 gives eight big-endian bytes ending in 01, followed by eight zero bytes for
        // the block counter, 16 bytes in total.
        assertEquals("00000000000000010000000000000000", KeyUtils.byteArrayToHexString(spec.getIV()));
        final byte[] cipherText = crypt(Cipher.ENCRYPT_MODE, spec, PLAIN);
        assertEquals("d9e0f0bede17e69c2ef982f117ff7b2b185e5e8bd141e0c46b70b8ec82afb4c05d71fa",
                KeyUtils.byteArrayToHexString(cipherText));
        // Decrypting with a new spec built from the same counter shows that the IV depends only on
        // that counter.
        assertArrayEquals(PLAIN, crypt(Cipher.DECRYPT_MODE, new IvAesCtrCounterParameterSpec(spec.getCounter()), cipherText));
        final IvAesCtrCounterParameterSpec random = new IvAesCtrCounterParameterSpec();
        // Two specs made without arguments are expected to get different counters.
        assertNotEquals(random.getCounter(), new IvAesCtrCounterParameterSpec().getCounter());
        assertArrayEquals(CryptUtils.createIVFromAesCtrCounter(random.getCounter()), random.getIV());
    }

    /**
     * A new Cipher is created for each call. mode decides between encrypting and decrypting with
     * the same key and spec.
     */
    private static byte[] crypt(int mode, IvAesCtrCounterParameterSpec spec, byte[] input) throws Exception {
        final Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, KEY, spec);
        return cipher.doFinal(input);
    }
}
