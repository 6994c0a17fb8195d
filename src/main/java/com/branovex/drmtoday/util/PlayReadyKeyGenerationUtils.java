package com.branovex.drmtoday.util;

import com.branovex.drmtoday.util.hash.HashMethod;
import com.branovex.drmtoday.util.hash.HashType;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Derives PlayReady content keys from a key seed and a key id, as the PlayReady header specification describes:
 * three SHA-256 hashes over the (30 byte) key seed and the key id in GUID byte order, XOR-folded to 16 bytes.
 */
public final class PlayReadyKeyGenerationUtils {

    public static final int KEY_SEED_LENGTH = 30;

    private static final int CONTENT_KEY_LENGTH = 16;

    private static final int PLAYREADY_RIGHTS_MANAGEMENT_HEADER = 1;

    private PlayReadyKeyGenerationUtils() {
        // Prevent instantiation.
    }

    /**
     * A content key with its key id (UUID byte order).
     */
    public static final class Cek {
        private final byte[] keyId;
        private final byte[] key;

        /**
         * Stores the arrays as given; later changes to them show through this object.
         */
        public Cek(byte[] keyId, byte[] key) {
            this.keyId = keyId;
            this.key = key;
        }

        public byte[] getKeyId() {
            return keyId;
        }

        public byte[] getKey() {
            return key;
        }

        /**
         * Leaves the key itself out, so only the key id reaches logs.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Cek{");
            sb.append("keyId=").append(ToStringUtils.byteArrayToHexString(keyId));
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * @param keyIdBE The 16 byte key id in UUID byte order (big endian)
     * @param keySeed The key seed, at least 30 bytes (only the first 30 are used)
     */
    public static byte[] createContentKeyFromKeySeedAndKeyIdBE(byte[] keyIdBE, byte[] keySeed) {
        return createContentKeyFromKeySeedAndKeyIdLE(UUIDEndianessUtils.convertUUIDEndianess(keyIdBE), keySeed);
    }

    /**
     * @param keyIdLE The 16 byte key id in GUID byte order (little endian)
     * @param keySeed The key seed, at least 30 bytes (only the first 30 are used)
     */
    public static byte[] createContentKeyFromKeySeedAndKeyIdLE(byte[] keyIdLE, byte[] keySeed) {
        // Shorter seeds are rejected; longer ones are cut to 30 bytes below.
        if (keySeed == null || keySeed.length < KEY_SEED_LENGTH) {
            throw new IllegalArgumentException("The key seed has to consist of at least " + KEY_SEED_LENGTH + " bytes");
        }
        if (keyIdLE == null || keyIdLE.length != UUIDHelper.UUID_BYTES_SIZE) {
            throw new IllegalArgumentException("The key id has to consist of " + UUIDHelper.UUID_BYTES_SIZE + " bytes");
        }
        // Only the first 30 bytes enter the hashes, so seeds that differ only after byte 30 give
        // the same key.
        final byte[] seed = Arrays.copyOf(keySeed, KEY_SEED_LENGTH);
        // The order of parts matters: A = seed|kid, B = seed|kid|seed, C = seed|kid|seed|kid.
        final byte[] shaA = sha256(seed, keyIdLE);
        final byte[] shaB = sha256(seed, keyIdLE, seed);
        final byte[] shaC = sha256(seed, keyIdLE, seed, keyIdLE);
        final byte[] contentKey = new byte[CONTENT_KEY_LENGTH];
        // Folds each 32-byte digest by XOR-ing byte i with byte i + 16, across all three digests.
        for (int i = 0; i < CONTENT_KEY_LENGTH; i++) {
            contentKey[i] = (byte) (shaA[i] ^ shaA[i + CONTENT_KEY_LENGTH] ^ shaB[i] ^ shaB[i + CONTENT_KEY_LENGTH]
                    ^ shaC[i] ^ shaC[i + CONTENT_KEY_LENGTH]);
        }
        return contentKey;
    }

    /**
     * Reads every KID of the PlayReady headers in a Smooth Streaming manifest
     * ({@code <Protection><ProtectionHeader>}) and derives its content key.
     *
     * @return one {@link Cek} per KID, key ids in UUID byte order; empty when the manifest has no protection header
     */
    public static List<Cek> createContentKeysFromKeySeedAndManifestFile(byte[] keySeed, File manifestFile)
            throws IOException, ParserConfigurationException, SAXException {
        final Document manifest = newDocumentBuilderFactory().newDocumentBuilder().parse(manifestFile);
        final List<Cek> ceks = new ArrayList<>();
        final NodeList protectionHeaders = manifest.getElementsByTagName("ProtectionHeader");
        for (int i = 0; i < protectionHeaders.getLength(); i++) {
            final Element protectionHeader = (Element) protectionHeaders.item(i);
            // Only ProtectionHeader elements directly under Protection are read; any other
            // ProtectionHeader is ignored.
            if (!"Protection".equals(protectionHeader.getParentNode().getNodeName())) {
                continue;
            }
            // The MIME decoder accepts line breaks inside the Base64 text.
            final byte[] playReadyObject = Base64.getMimeDecoder().decode(protectionHeader.getTextContent().trim());
            for (String wrmHeader : readRightsManagementHeaders(playReadyObject)) {
                for (byte[] keyIdLE : readKeyIds(wrmHeader)) {
                    final byte[] key = createContentKeyFromKeySeedAndKeyIdLE(keyIdLE, keySeed);
                    // The key is derived from the GUID-order id, but the Cek stores the id in UUID
                    // order.
                    ceks.add(new Cek(UUIDEndianessUtils.convertUUIDEndianess(keyIdLE), key));
                }
            }
        }
        return ceks;
    }

    /**
     * PlayReady object: length (4 bytes), record count (2 bytes), then records of type (2 bytes), length (2 bytes)
     * and value; all little endian. Type 1 holds the WRMHEADER XML in UTF-16LE.
     */
    private static List<String> readRightsManagementHeaders(byte[] playReadyObject) {
        // A truncated object throws BufferUnderflowException while records are read.
        final ByteBuffer buffer = ByteBuffer.wrap(playReadyObject).order(ByteOrder.LITTLE_ENDIAN);
        // The total length field is skipped and never checked against the array size.
        buffer.getInt();
        // The mask reads the 16-bit fields as unsigned, so counts and lengths above 32767 do not
        // turn negative.
        final int recordCount = buffer.getShort() & 0xffff;
        final List<String> ret = new ArrayList<>();
        for (int i = 0; i < recordCount; i++) {
            final int type = buffer.getShort() & 0xffff;
            final byte[] value = new byte[buffer.getShort() & 0xffff];
            buffer.get(value);
            if (type == PLAYREADY_RIGHTS_MANAGEMENT_HEADER) {
                ret.add(new String(value, StandardCharsets.UTF_16LE));
            }
        }
        return ret;
    }

    /**
     * KIDs are either the text of {@code <KID>} (header 4.0) or its VALUE attribute (4.1 and later).
     */
    private static List<byte[]> readKeyIds(String wrmHeader) throws IOException, ParserConfigurationException, SAXException {
        final Document header = newDocumentBuilderFactory().newDocumentBuilder()
                .parse(new InputSource(new StringReader(wrmHeader)));
        final NodeList kids = header.getElementsByTagName("KID");
        final List<byte[]> ret = new ArrayList<>();
        for (int i = 0; i < kids.getLength(); i++) {
            final Element kid = (Element) kids.item(i);
            // VALUE is preferred whenever it is present, even if the element also has text.
            final String value = kid.hasAttribute("VALUE") ? kid.getAttribute("VALUE") : kid.getTextContent();
            ret.add(Base64.getMimeDecoder().decode(value.trim()));
        }
        return ret;
    }

    private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Any document with a DOCTYPE fails to parse with SAXException, so no DTD or entity is
        // ever read.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory;
    }

    private static byte[] sha256(byte[]... parts) {
        final HashMethod hashMethod = HashType.SHA256.getHashMethod();
        for (byte[] part : parts) {
            hashMethod.update(part);
        }
        return hashMethod.digest();
    }
}
