/*
 * Checks UUIDHelper conversions between UUID, big-endian bytes, hex and Base64. It also checks
 * parsing of each accepted text form and rejection of malformed input, plus reading version and
 * variant nibbles and creating MD5- and SHA-1-based name UUIDs.
 */
package com.branovex.drmtoday.util;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UUIDHelperTest {

    private static final UUID ID = UUID.fromString("3f2504e0-4f89-41d3-9a0c-0305e82c3301");
    /**
     * The same 16 bytes as ID: its string form without the dashes.
     */
    private static final String HEX = "3f2504e04f8941d39a0c0305e82c3301";

    @Test
    void uuidsConvertToBigEndianBytesBase64AndBack() {
        assertEquals(HEX, KeyUtils.byteArrayToHexString(UUIDHelper.asByteArray(ID)));
        // 16 bytes encode to 24 Base64 characters ending in "==".
        assertEquals("PyUE4E+JQdOaDAMF6CwzAQ==", UUIDHelper.asBase64(ID));
        assertEquals(ID, UUIDHelper.bytesToUuid(KeyUtils.hexStringToByteArray(HEX)));
        // The parser accepts the dashed form in upper case, 32 hex characters and Base64, and all
        // three yield ID.
        assertEquals(ID, UUIDHelper.fromUUIDOrHexOrBase64String(ID.toString().toUpperCase()));
        assertEquals(ID, UUIDHelper.fromUUIDOrHexOrBase64String(HEX));
        assertEquals(ID, UUIDHelper.fromUUIDOrHexOrBase64String("PyUE4E+JQdOaDAMF6CwzAQ=="));
    }

    @Test
    void onlyWellFormedUuidsPassAndOthersAreRejected() {
        // Only the 36-character dashed form passes. The dashless hex, a form one character short
        // and a form with one extra character all fail.
        assertTrue(UUIDHelper.isUUID(ID.toString()));
        assertFalse(UUIDHelper.isUUID(HEX));
        assertFalse(UUIDHelper.isUUID("3f2504e0-4f89-41d3-9a0c-0305e82c330"));
        assertFalse(UUIDHelper.isUUID("3f2504e0-4f89-41d3-9a0c-0305e82c3301x"));
        assertThrows(IllegalArgumentException.class, () -> UUIDHelper.fromUUIDOrHexOrBase64String(null));
        assertThrows(IllegalArgumentException.class, () -> UUIDHelper.fromUUIDOrHexOrBase64String("3f2504e0-4f89-41d3-9a0c-0305e82c330"));
        // 16 hex characters are only 8 bytes, too short for any accepted form.
        assertThrows(IllegalArgumentException.class, () -> UUIDHelper.fromUUIDOrHexOrBase64String("3f2504e04f8941d3"));
    }

    @Test
    void versionVariantAndNameBasedUuids() {
        // The version is the first nibble of the third group: "41d3" gives 4, which counts as
        // random, while "11d3" gives 1.
        assertEquals(4, UUIDHelper.getUUIDVersion(ID));
        assertTrue(UUIDHelper.isRandomUUID(ID));
        assertFalse(UUIDHelper.isRandomUUID(UUID.fromString("3f2504e0-4f89-11d3-9a0c-0305e82c3301")));
        // The variant comes back as the raw nibble 0x9 from "9a0c". 0xc from "ca0c" begins with
        // bits 110, outside the 10xx range that isUUIDVariant accepts.
        assertEquals(0x9, UUIDHelper.getUUIDVariant(ID));
        assertTrue(UUIDHelper.isUUIDVariant(ID));
        assertFalse(UUIDHelper.isUUIDVariant(UUID.fromString("3f2504e0-4f89-41d3-ca0c-0305e82c3301")));
        // The name "asset-1" yields version 3 with MD5 (third group 3518) and version 5 with SHA-1
        // (5fee).
        assertEquals(UUID.fromString("a5fcc136-7999-3518-9a0c-22117b61ddfd"), UUIDHelper.nameUuidMd5("asset-1"));
        assertEquals(UUID.fromString("d3dfdcf6-5065-5fee-8a8b-89c828ccad98"), UUIDHelper.nameUuidSha1("asset-1"));
    }
}
