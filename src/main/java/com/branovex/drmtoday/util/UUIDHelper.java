package com.branovex.drmtoday.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Static helpers only; the private constructor together with abstract keeps the class from being
 * instantiated or subclassed.
 */
public abstract class UUIDHelper {

    public static final int UUID_BYTES_SIZE = 16;

    public static final String UUID_PATTERN_STRING = "^([0-9a-fA-F]){8}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){12}";
    private static final Pattern UUID_PATTERN = Pattern.compile(UUID_PATTERN_STRING);
    private static final Pattern HEX_UUID_PATTERN = Pattern.compile("[a-fA-F0-9]{32}");

    private UUIDHelper() {
    }

    public static String asBase64(UUID uuid) {
        // Sixteen bytes always encode to 24 characters ending in "==" padding. A null uuid gives a
        // null array, which the encoder rejects with a NullPointerException.
        return Base64.getEncoder().encodeToString(asByteArray(uuid)).trim();
    }

    /**
     * Converts the UUID to its 16-byte big-endian representation.
     * @param uuid The UUID to convert
     * @return The 16 bytes of the UUID, or null if uuid is null
     */
    public static byte[] asByteArray(UUID uuid) {

        if(uuid == null) {
            return null;
        }

        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();
        byte[] buffer = new byte[UUID_BYTES_SIZE];

        for(int i = 0; i < 8; i++) {
            // Multiplication binds tighter than the shift, so byte i takes bits 8*(7-i) of msb.
            // Byte 0 gets the top byte (shift 56) and byte 7 the lowest (shift 0).
            buffer[i] = (byte)(msb >>> 8 * (7 - i));
        }

        for(int i = 8; i < UUID_BYTES_SIZE; i++) {
            // Here 7-i runs from -1 to -8. Java uses only the low six bits of a long shift count,
            // so -8 acts as 56 (byte 8 is the top byte of lsb) and -64 acts as 0 (byte 15 is the
            // lowest).
            buffer[i] = (byte)(lsb >>> 8 * (7 - i));
        }

        return buffer;
    }

    public static UUID bytesToUuid(byte[] uuidBytes) {
        // Reads the first 16 bytes as two big-endian longs, matching asByteArray. Fewer than 16
        // bytes throws BufferUnderflowException, and anything past byte 15 is ignored.
        ByteBuffer byteBuffer = ByteBuffer.wrap(uuidBytes);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        return new UUID(byteBuffer.getLong(), byteBuffer.getLong());
    }

    public static boolean isUUID(String uuid) {
        // matches() already requires the whole string, so no trailing anchor is needed. Variant
        // and version bits are not checked here. A null argument throws a NullPointerException.
        return UUID_PATTERN.matcher(uuid).matches();
    }

    /**
     * Keeps list order, and every element must hold at least 16 bytes.
     */
    public static List<UUID> convertByteArraysToUUIDs(List<byte[]> keyIds) {
        return keyIds
                .stream()
                .map(UUIDHelper::bytesToUuid)
                .collect(Collectors.toList());
    }

    /**
     * The variant bits are defined as follows (from RFC 4122):
     * Msb0	Msb1	Msb2	Description
     * 0	x	x	Reserved, NCS backward compatibility.
     * 1	0	x	The variant specified in this document.
     * 1	1	0	Reserved, Microsoft Corporation backward compatibility
     * 1	1	1	Reserved for future definition.
     *
     * @param uuid The UUID for which to compute the variant
     *
     * @return An int between 0b0000 and 0b1111 holding the four most significant bits of byte 8. Note: this is NOT the Variant as specified in the Java documentation.
     */
    public static int getUUIDVariant(UUID uuid) {
        // A null uuid fails with a NullPointerException when the byte array is indexed.
        return getUUIDVariant(UUIDHelper.asByteArray(uuid));
    }

    /**
     * @param uuidBytes The 16 bytes UUID for which to compute the variant
     *
     * @return An int between 0b0000 and 0b1111 holding the four most significant bits of byte 8. Note: this is NOT the Variant as specified in the Java documentation.
     */
    public static int getUUIDVariant(byte[] uuidBytes) {
        // Masking before the shift keeps the sign of the byte out of the result. For example, byte
        // 0xA3 gives 0xA0 >> 4 = 10 (0b1010).
        return (uuidBytes[8] & 0xF0) >> 4;
    }

    /**
     * Multicast and backward compatibility (families NCS, CCITT, Microsoft) variants are not supported by RFC 4122.
     * @param uuid The UUID to check.
     *
     * @return true if the variant bits are 0b10x, i.e. the RFC 4122 variant
     */
    public static boolean isUUIDVariant(UUID uuid) {
        return isUUIDVariant(UUIDHelper.asByteArray(uuid));
    }

    /**
     * Multicast and backward compatibility (families NCS, CCITT, Microsoft) variants are not supported by RFC 4122.
     * @param uuid The UUID to check.
     *
     * @return true if the variant bits are 0b10x, i.e. the RFC 4122 variant
     */
    public static boolean isUUIDVariant(byte[] uuid) {
        int uuidVariant = UUIDHelper.getUUIDVariant(uuid);
        // Keeps the top two variant bits; 0b10 means values 8 through 11 return true.
        return uuidVariant >> 2 == 2;
    }

    /**
     * Multicast and backward compatibility (families NCS, CCITT, Microsoft) variants are not supported by RFC 4122.
     * @param uuidVariant The variant to check.
     *
     * @return true if the variant bits are 0b10x, i.e. the RFC 4122 variant
     */
    public static boolean isUUIDVariant(int uuidVariant) {
        return uuidVariant >> 2 == 2;
    }

    /**
     * 7.6.  UUID Version and Variant Determination
     * The version and variant of the UUID is determined as follows:
     *
     * o  The 4 bits of byte 6, specifically those of the
     *    most significant four bits, of the time_high/version
     *    field determine the UUID version. For the Nil UUID, all bits are
     *    zero, and the version is undefined.
     *
     * @param uuid The UUID to check.
     *
     * @return The version, i.e. the four most significant bits of byte 6
     */
    public static int getUUIDVersion(UUID uuid) {
        return UUIDHelper.getUUIDVersion(UUIDHelper.asByteArray(uuid));
    }

    /**
     * 7.6.  UUID Version and Variant Determination
     * The version and variant of the UUID is determined as follows:
     *
     * o  The 4 bits of byte 6, specifically those of the
     *    most significant four bits, of the time_high/version
     *    field determine the UUID version. For the Nil UUID, all bits are
     *    zero, and the version is undefined.
     *
     * @param uuidBytes The 16 bytes UUID to check.
     *
     * @return The version, i.e. the four most significant bits of byte 6
     */
    public static int getUUIDVersion(byte[] uuidBytes) {
        // Byte 0x4F gives a version of 4. The Nil UUID gives 0.
        return (uuidBytes[6] & 0xf0) >> 4;
    }

    /**
     * @param uuid The UUID to check
     * @return true if and only if uuid is a random UUID (v4 according to RFC 4122 - Section 7.6 - UUID Version and Variant Determination).
     */
    public static boolean isRandomUUID(UUID uuid) {
        // Only the version nibble is compared; the variant bits are not checked.
        return UUIDHelper.getUUIDVersion(uuid) == 4;
    }

    /**
     * @param uuidBytes The 16-bytes UUID to check
     * @return true if and only if uuid is a random UUID (v4 according to RFC 4122 - Section 7.6 - UUID Version and Variant Determination).
     */
    public static boolean isRandomUUID(byte[] uuidBytes) {
        return UUIDHelper.getUUIDVersion(uuidBytes) == 4;
    }



    public static UUID nameUuidMd5(String name) {
        // Version 3 (MD5) name-based UUID. Fixing UTF-8 makes the result independent of the
        // platform default charset.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }


    // Name-based UUID (version 5) derived from the SHA-1 digest of the name.
    public static UUID nameUuidSha1(byte[] nameBytes) {
        MessageDigest md;
        try {
            // Every Java platform must provide SHA-1, so this exception is not expected in
            // practice.
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException nsae) {
            throw new IllegalStateException("SHA not supported", nsae);
        }
        // The digest is 20 bytes; bytesToUuid uses only the first 16.
        byte[] sha1Bytes = md.digest(nameBytes);
        // For example, 0xD7 becomes 0x07 and then 0x57, so getUUIDVersion returns 5.
        sha1Bytes[6] &= 0x0f;  /* clear version        */
        sha1Bytes[6] |= 0x50;  /* set to version 5     */
        // Keeps the low six hash bits and forces the top two bits to 0b10, so isUUIDVariant
        // returns true.
        sha1Bytes[8] &= 0x3f;  /* clear variant        */
        sha1Bytes[8] |= 0x80;  /* set to IETF variant  */
        return UUIDHelper.bytesToUuid(sha1Bytes);
    }


    public static UUID nameUuidSha1(String name) {
        return UUIDHelper.nameUuidSha1(name.getBytes(StandardCharsets.UTF_8));
    }


    /**
     * Return an UUID from a UUID string, a hex string or a Base64 string.
     * @param uuidOrHexString A String representing the UUID as a UUID string, in hex or in Base64
     * @return An UUID
     * @throws IllegalArgumentException if uuidOrHexString is null, or is neither a UUID String nor a 16-bytes hex String nor a 16-bytes Base64 String.
     */
    public static UUID fromUUIDOrHexOrBase64String(String uuidOrHexString) {
        // Order matters. A 32-character hex string is also valid Base64 but decodes to 24 bytes,
        // so without the hex check first it would be rejected.
        if(uuidOrHexString == null) {
            throw new IllegalArgumentException("Parameter is null");
        } else if(UUIDHelper.isUUID(uuidOrHexString)) {
            return UUID.fromString(uuidOrHexString);
        } else if(HEX_UUID_PATTERN.matcher(uuidOrHexString).matches()) {
            // Exactly 32 hex characters, with no hyphens, give 16 bytes.
            return UUIDHelper.bytesToUuid(KeyUtils.hexStringToByteArray(uuidOrHexString));
        } else {
            // The MIME decoder skips characters outside the Base64 alphabet such as line breaks.
            // Malformed input throws IllegalArgumentException from the decoder itself. A
            // 24-character padded string decodes to the required 16 bytes.
            byte[] bytes = Base64.getMimeDecoder().decode(uuidOrHexString);
            if(bytes != null && bytes.length == UUID_BYTES_SIZE) {
                return UUIDHelper.bytesToUuid(bytes);
            }
        }
        throw new IllegalArgumentException("Argument is neither a UUID string, nor a 16-byte hex string, nor a 16-byte Base64 String");
    }
}
