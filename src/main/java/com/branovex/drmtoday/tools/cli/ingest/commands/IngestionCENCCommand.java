/*
 * Ingests one CENC key for an asset and variant. The key id comes from an encrypted MP4 file, from
 * the command line, or as a random UUID, and the key is given directly, derived from a key seed,
 * or randomly generated. run calls getKeyId before getKey because seed derivation needs the key id
 * bytes; generated values are printed so they can be reused. The key object is sent as a single
 * ingest with algorithm AES and channel CLI.
 */
package com.branovex.drmtoday.tools.cli.ingest.commands;

import com.branovex.drmtoday.ingest.IngestCENC;
import com.branovex.drmtoday.ingest.results.ingest.IngestCENCResult;
import com.branovex.drmtoday.rest.objects.IngestChannel;
import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.KeyObjectCENC;
import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.tests.RequestTestUtils;
import com.branovex.drmtoday.util.KeyUtils;
import com.branovex.drmtoday.util.PlayReadyKeyGenerationUtils;
import com.branovex.drmtoday.util.UUIDHelper;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.boxes.piff.PiffTrackEncryptionBox;
import com.googlecode.mp4parser.util.Path;
import com.mp4parser.iso23001.part7.TrackEncryptionBox;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.kohsuke.args4j.Option;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IngestionCENCCommand extends AbstractIngestionCommand {

    public static final Logger LOGGER = LoggerFactory.getLogger(IngestionCENCCommand.class);

    @Option(required = true, name = "--assetid", aliases = "-a", usage = "the assetid", metaVar = "ASSETID")
    protected String assetId;

    @Option(required = false, name = "--variantid", aliases = "-v", usage = "optional variantid", metaVar = "VARIANTID")
    protected String variantId;

    @Option(required = false, name = "--keyid", aliases = "-i", usage = "optional keyId (will be created randomly if not specified)", metaVar = "KeyId")
    protected String keyId;

    @Option(required = false, name = "--keyidInputFormat", usage = "Key id input format. Defaults to UUID")
    protected BinaryFormat keyIdInputFormat;

    @Option(required = false, name = "--key", aliases = "-k", usage = "optional key (will be created randomly if not specified)", metaVar = "Key")
    protected String key;

    @Option(required = false, name = "--keyInputFormat", usage = "Key input format. Defaults to HEX", metaVar = "[HEX | B64 | B64URL]")
    protected BinaryFormat keyInputFormat;

    @Option(required = false, name = "--keyIsKeySeed", usage = "key parameter is a keyseed")
    protected boolean keyIsKeySeed;

    /**
     * args4j rejects combining this option with --keyid or --keyidInputFormat, so a file is the
     * only key id source when given.
     */
    @Option(required = false, name = "--keyid-from-file", aliases = "-f", metaVar = "file.[mp4|ismc|ismv]", forbids = {"--keyidInputFormat", "--keyid"})
    protected File cencEncryptedFile;


    @Override
    public void run() throws Exception {
        IngestCENC ingestCENC = new IngestCENC(environment, environment, customUrl, customAuthUrl, merchant, user, password, IngestChannel.CLI);

        // Order matters: the key id must exist first because a key seed is expanded using it.
        byte[] keyIdBytes = getKeyId();
        byte[] keyBytes = getKey(keyIdBytes);
        KeyObjectCENC keyObjectCENC = new KeyObjectCENC(assetId, variantId, keyIdBytes, keyBytes, "AES", null, streamType);
        IngestCENCResult ingestCENCResult = ingestCENC.ingestOne(keyObjectCENC);

        System.out.println(ingestCENCResult.toHumanReadableString());
    }

    /**
     * Returns 16 random bytes when no key is given; otherwise decodes the key (HEX unless another
     * format is set). With --keyIsKeySeed the decoded bytes must have exactly KEY_SEED_LENGTH
     * bytes and are combined with the key id to produce the content key; any other length prints
     * an error and ends the process with status 1.
     */
    public byte[] getKey(byte[] keyIdBytes) {
        if (key == null) {
            byte[] ret = KeyUtils.createRandomByteArray(16);
            System.out.println("No key given. Generated key: " + KeyUtils.byteArrayToHexString(ret));
            return ret;
        }
        byte[] keyBytes = RequestTestUtils.readByteArray(keyInputFormat, BinaryFormat.HEX, key);
        if (keyIsKeySeed) {
            if (keyBytes.length != PlayReadyKeyGenerationUtils.KEY_SEED_LENGTH) {
                System.err.println("Keyseed has to consist of 30 bytes");
                System.exit(1);
            }
            byte[] generatedKey = PlayReadyKeyGenerationUtils.createContentKeyFromKeySeedAndKeyIdBE(keyIdBytes, keyBytes);
            System.out.println("Keyseed given. Generated key: " + KeyUtils.byteArrayToHexString(generatedKey));
            return generatedKey;
        }
        return keyBytes;
    }

    /**
     * With a file, collects the default key id from every PIFF uuid box and every tenc box under
     * the encrypted sample entries; the same id may repeat, but two different ids throw. Without a
     * file, decodes --keyid (UUID unless another format is set) or generates a random UUID.
     */
    public byte[] getKeyId() throws Exception {
        if (cencEncryptedFile != null) {
            if (!cencEncryptedFile.exists()) {
                throw new Exception("The file " + cencEncryptedFile + " given as keyId source could not be found");
            }
            try (IsoFile isoFile = new IsoFile(new FileDataSourceImpl(cencEncryptedFile))) {
                UUID uuidKeyId = null;
                // Path lookup returns every uuid box at this location, so the instanceof check
                // keeps only the PIFF track encryption boxes.
                List<Box> customTencBoxes = Path.getPaths(isoFile, "/moov/trak/mdia/minf/stbl/stsd/enc./sinf/schi/uuid");
                for (Box potentialPiffTenc : customTencBoxes) {
                    if (potentialPiffTenc instanceof PiffTrackEncryptionBox) {
                        PiffTrackEncryptionBox piffTenc = (PiffTrackEncryptionBox) potentialPiffTenc;
                        LOGGER.info("Extracted keyId: " + piffTenc.getDefault_KID());
                        if (uuidKeyId != null && !piffTenc.getDefault_KID().equals(uuidKeyId)) {
                            throw new Exception("The file specified as keyId source (--keyid-from-file) contains more than one keyId. Please specify the key directly with the --keyid option.");
                        }
                        uuidKeyId = piffTenc.getDefault_KID();
                    }
                }
                // Standard tenc boxes are checked against any id already taken from PIFF boxes, so
                // a file carrying both must use one key id.
                List<TrackEncryptionBox> tencBoxes = Path.getPaths(isoFile, "/moov/trak/mdia/minf/stbl/stsd/enc./sinf/schi/tenc");
                for (TrackEncryptionBox tenc : tencBoxes) {
                    LOGGER.info("Extracted keyId: " + tenc.getDefault_KID());
                    if (uuidKeyId != null && !tenc.getDefault_KID().equals(uuidKeyId)) {
                        throw new Exception("The file specified as keyId source (--keyid-from-file) contains more than one keyId. Please specify the key directly with the --keyid option.");
                    }
                    uuidKeyId = tenc.getDefault_KID();
                }
                // A file with neither box type yields null here and is rejected rather than
                // falling back to a random key id.
                if (uuidKeyId != null) {
                    return UUIDHelper.asByteArray(uuidKeyId);
                } else {
                    throw new Exception("Could not find a keyId in " + cencEncryptedFile + ". Please check that the file is encrypted with CENC or PlayReady!");
                }
            }
        } else {
            if (keyId == null) {
                UUID ret = UUID.randomUUID();
                System.out.println("No keyId given. Generated key ID: " + ret);
                return UUIDHelper.asByteArray(ret);
            }
            return RequestTestUtils.readByteArray(keyIdInputFormat, BinaryFormat.UUID, keyId);
        }
    }
}
