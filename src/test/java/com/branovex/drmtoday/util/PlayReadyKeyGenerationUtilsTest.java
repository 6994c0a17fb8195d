/*
 * Checks the rules the key-seed derivations depend on. Seeds shorter than 30 bytes are refused by
 * both byte-order variants. UUID/GUID conversion reverses the first three fields and undoes
 * itself. The LE variant given a GUID-ordered key ID produces the same content key as the BE
 * variant given the UUID-ordered ID. A manifest without protection data yields an empty result.
 */
package com.branovex.drmtoday.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules the key-seed jobs rest on: seed length, GUID/UUID byte order, manifests without protection.
 */
class PlayReadyKeyGenerationUtilsTest {

    /**
     * 40 Base64 characters with no padding decode to exactly 30 bytes, the smallest seed length
     * accepted.
     */
    private static final byte[] SEED = Base64.getDecoder().decode("XVBovsmzhP9gRIZxWfFta3VVRPzVEWmJsazEJ46I");

    @Test
    void keySeedShorterThan30BytesIsRefused() {
        final byte[] keyId = new byte[16];
        // Copying the first 29 bytes puts the seed one byte under the minimum.
        final byte[] shortSeed = Arrays.copyOf(SEED, 29);
        assertThrows(IllegalArgumentException.class,
                () -> PlayReadyKeyGenerationUtils.createContentKeyFromKeySeedAndKeyIdLE(keyId, shortSeed));
        assertThrows(IllegalArgumentException.class,
                () -> PlayReadyKeyGenerationUtils.createContentKeyFromKeySeedAndKeyIdBE(keyId, shortSeed));
    }

    @Test
    void guidOrderReversesTheFirstThreeFieldsAndBeAndLeDerivationsAgree() {
        final byte[] uuid = HexFormat.of().parseHex("00112233445566778899aabbccddeeff");
        // Worked example: 00112233 becomes 33221100, 4455 becomes 5544, 6677 becomes 7766, and the
        // last eight bytes stay the same.
        final byte[] guid = UUIDEndianessUtils.convertUUIDEndianess(uuid);
        assertArrayEquals(HexFormat.of().parseHex("33221100554477668899aabbccddeeff"), guid);
        // Applying the conversion twice restores the input.
        assertArrayEquals(uuid, UUIDEndianessUtils.convertUUIDEndianess(guid));
        // The LE variant takes the GUID-ordered ID and the BE variant the UUID-ordered one, and
        // both must yield the same key.
        assertArrayEquals(PlayReadyKeyGenerationUtils.createContentKeyFromKeySeedAndKeyIdLE(guid, SEED),
                PlayReadyKeyGenerationUtils.createContentKeyFromKeySeedAndKeyIdBE(uuid, SEED));
    }

    @Test
    void manifestWithoutProtectionGivesNoKeys(@TempDir Path dir) throws Exception {
        // The root element carries only version and duration attributes, with no protection
        // element to read keys from.
        final File manifest = Files.writeString(dir.resolve("Manifest"),
                "<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" Duration=\"0\"/>").toFile();
        assertTrue(PlayReadyKeyGenerationUtils.createContentKeysFromKeySeedAndManifestFile(SEED, manifest).isEmpty());
    }
}
