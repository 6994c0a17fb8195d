/*
 * Converts between byte arrays and their text forms in a chosen BinaryFormat, using a
 * caller-supplied default when the format is null. readByteArray and writeByteArray handle the
 * same five formats in opposite directions.
 */
package com.branovex.drmtoday.tools.tests;

import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.util.KeyUtils;
import com.branovex.drmtoday.util.UUIDHelper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Pattern;

/**
 * Utility methods for reading and writing byte arrays in different binary formats
 */
public final class RequestTestUtils {

    private RequestTestUtils() {
        // no op
    }

    /**
     * Matches every dash, so a dashed UUID string reduces to plain hex digits before parsing.
     */
    private static final Pattern REPLACE_UUID_DASHES = Pattern.compile("-");

    public static byte[] readByteArray(BinaryFormat inputFormat, final BinaryFormat defaultInputFormat, String string) {
        // Null text gives a null array instead of an exception, so absent values pass through.
        if (string == null) {
            return null;
        }
        if (inputFormat == null) {
            inputFormat = defaultInputFormat;
        }
        switch (inputFormat) {
            case HEX:
                // HEX also strips dashes, so HEX and UUID parse the same way and a dashed UUID is
                // accepted under either.
                return KeyUtils.hexStringToByteArray(REPLACE_UUID_DASHES.matcher(string).replaceAll(""));
            case UUID:
                return KeyUtils.hexStringToByteArray(REPLACE_UUID_DASHES.matcher(string).replaceAll(""));
            case B64:
                // The MIME decoder skips characters outside the Base64 alphabet, such as line
                // breaks, while the URL decoder below does not.
                return Base64.getMimeDecoder().decode(string);
            case B64URL:
                return Base64.getUrlDecoder().decode(string);
            case UTF8:
                return string.getBytes(StandardCharsets.UTF_8);
            default:
                throw new IllegalArgumentException("Input format " + inputFormat + " is not supported");
        }
    }

    public static String writeByteArray(BinaryFormat outputFormat, final BinaryFormat defaultOutputFormat, byte[] array) {
        if (array == null) {
            return null;
        }
        if (outputFormat == null) {
            outputFormat = defaultOutputFormat;
        }
        switch (outputFormat) {
            case HEX:
                return KeyUtils.byteArrayToHexString(array);
            case UUID:
                // UUID output needs exactly 16 bytes; any other length returns a message with the
                // hex form instead of throwing.
                if (array.length != UUIDHelper.UUID_BYTES_SIZE) {
                    return "Could not display as UUID because length != 16 bytes: " +
                            KeyUtils.byteArrayToHexString(array);
                }
                return UUIDHelper.bytesToUuid(array).toString();
            case B64:
                // The basic encoder adds padding and no line breaks, so its output reads back
                // through the MIME decoder above.
                return Base64.getEncoder().encodeToString(array);
            case B64URL:
                return Base64.getUrlEncoder().encodeToString(array);
            case UTF8:
                return new String(array, StandardCharsets.UTF_8);
            default:
                throw new IllegalArgumentException("Output format " + outputFormat + " is not supported");
        }
    }

    /**
     * Applies the same null fallback as the two converters; the default itself may also be null.
     */
    public static BinaryFormat getBinaryFormat(BinaryFormat binaryFormat, BinaryFormat defaultBinaryFormat) {
        if (binaryFormat == null) {
            return defaultBinaryFormat;
        }
        return binaryFormat;
    }

}
