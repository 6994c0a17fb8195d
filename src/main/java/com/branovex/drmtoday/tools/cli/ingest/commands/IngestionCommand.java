/*
 * Builds and sends one single-key ingest request from command-line options, for the key type given
 * by --type (CENC, WIDEVINE or FAIRPLAY). run first resolves the IV, key id, Widevine asset id and
 * key through the getter methods. Each getter returns null for key types it does not apply to. run
 * then wraps the values in one asset holding one key, sends it through IngestCommon and prints the
 * result. getKey has to run after getKeyId because a key derived from a key seed needs the key id
 * bytes. Missing or invalid values end the process with exit status 1 rather than throwing.
 */
package com.branovex.drmtoday.tools.cli.ingest.commands;

import com.branovex.drmtoday.commoningest.IngestCommon;
import com.branovex.drmtoday.commoningest.results.ingest.IngestCommonResult;
import com.branovex.drmtoday.rest.objects.EncryptionInfoType;
import com.branovex.drmtoday.rest.objects.IngestChannel;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequest;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequestAsset;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequestKey;
import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.tests.RequestTestUtils;
import com.branovex.drmtoday.util.KeyUtils;
import com.branovex.drmtoday.util.PlayReadyKeyGenerationUtils;
import com.branovex.drmtoday.util.UUIDHelper;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.kohsuke.args4j.Option;

public final class IngestionCommand extends AbstractIngestionCommand{

    @Option(required=true, name = "--assetid",  aliases = {"-a"}, usage = "the assetid", metaVar = "ASSETID")
    protected String assetId;

    @Option(required=false, name = "--variantid",  aliases = {"-v"}, usage = "optional variantid", metaVar = "VARIANTID")
    protected String variantId;

    @Option(required=false, name = "--keyid",  aliases = {"-i"}, usage = "optional keyId (only for type CENC. will be created randomly if not specified there)", metaVar = "KeyId")
    protected String keyId;

    @Option(required=false, name = "--keyRotationId",  aliases = {"-r"}, usage = "optional key rotation id.", metaVar = "KeyRotationId")
    protected String keyRotationId;


    @Option(required=false, name = "--iv", usage = "optional iv (initialization vector) (only for type FAIRPLAY. will be created randomly if not specified there)", metaVar = "IV")
    protected String iv;

    /**
     * Read only by getWvAssetId, which ends the process when this is absent and the type is
     * WIDEVINE; it is ignored for the other types.
     */
    @Option(required=false, name = "--wvAssetId", usage = "required when type WIDEVINE is used. Has to be an intenger")
    protected Long wvAssetIdParameter;

    @Option(required=false, name = "--keyidInputFormat", usage = "Key id input format. Defaults to UUID")
    protected BinaryFormat keyIdInputFormat;

    @Option(required=false, name = "--keyidOutputFormat", usage = "Key id output format. Defaults to UUID")
    protected BinaryFormat keyIdOutputFormat;

    @Option(required=false, name = "--ivInputFormat", usage = "IV input format. Defaults to HEX")
    protected BinaryFormat ivInputFormat;

    @Option(required=false, name = "--ivOutputFormat", usage = "IV output format. Defaults to HEX")
    protected BinaryFormat ivOutputFormat;

    /**
     * When set, getKeyId skips its length, version and variant checks and ingests the decoded
     * bytes as they are.
     */
    @Option(required = false, name = "--forceInvalidKeyId", aliases = {"-f"}, usage = "Whether to force ingesting a keyId that is not a valid random UUID")
    protected boolean forceInvalidKeyId;

    @Option(required=false, name = "--key",  aliases = {"-k"}, usage = "optional key (will be created randomly if not specified)", metaVar = "Key")
    protected String key;

    @Option(required=false, name = "--keyInputFormat", usage = "Key input format. Defaults to HEX", metaVar = "[HEX | B64 | B64URL]")
    protected BinaryFormat keyInputFormat;

    @Option(required=false, name = "--keyOutputFormat", usage = "Key output format. Defaults to HEX", metaVar = "[HEX | B64 | B64URL]")
    protected BinaryFormat keyOutputFormat;

    /**
     * Accepted only with type CENC and a seed whose decoded length equals
     * PlayReadyKeyGenerationUtils.KEY_SEED_LENGTH; the content key is then derived from the seed
     * and the key id.
     */
    @Option(required=false, name = "--keyIsKeySeed", usage = "key parameter is a keyseed")
    protected boolean keyIsKeySeed;


    @Option(required=true, name = "--type",  aliases = {"-t"}, usage = "Key type to be ingested", metaVar = "[CENC | WIDEVINE | FAIRPLAY]")
    protected EncryptionInfoType encryptionInfoType;

    @Override
    public void run() throws Exception {

        // The environment field fills both environment arguments; the connection fields and
        // streamType are inherited from AbstractIngestionCommand.
        IngestCommon ingestCommon = new IngestCommon(environment, environment, customUrl, customAuthUrl, merchant, user, password, IngestChannel.CLI_TEST);

        // Assign the attributes. The binary format values (i.e. keyId) have to be ingested as a byte array

        byte[] ivBytes = getIv();
        byte[] keyIdBytes = getKeyId();
        Long wvAssetId = getWvAssetId();
        // Takes the already resolved key id because the key-seed path in getKey derives the
        // content key from it; for non-CENC types this is null, but that path exits before using
        // it.
        byte[] keyBytes = getKey(keyIdBytes);

        IngestRequest ingestRequest = new IngestRequest();

        IngestRequestAsset ingestObjectAsset = new IngestRequestAsset();
        ingestRequest.getAssets().add(ingestObjectAsset);
        ingestObjectAsset.setAssetId(assetId);
        ingestObjectAsset.setVariantId(variantId);
        ingestObjectAsset.setType(encryptionInfoType);
        // A fresh list is set before the key is added, so getIngestKeys() is not read before a
        // list exists.
        ingestObjectAsset.setIngestKeys(new ArrayList<IngestRequestKey>());

        IngestRequestKey keyObject = new IngestRequestKey();
        ingestObjectAsset.getIngestKeys().add(keyObject);
        keyObject.setKeyId(keyIdBytes);
        keyObject.setIv(ivBytes);
        keyObject.setWvAssetId(wvAssetId);
        keyObject.setStreamType(streamType);

        // We have to check key here because for Widevine it will be null and doesn't have to be set

        if(!encryptionInfoType.equals(EncryptionInfoType.WIDEVINE)){
            // The algorithm is set only together with the key, so a WIDEVINE request carries
            // neither.
            keyObject.setAlgorithm("AES");
            keyObject.setKey(keyBytes);
        }

        // A missing or blank rotation id leaves the field unset instead of sending an empty value.
        if(!StringUtils.isBlank(keyRotationId)) keyObject.setKeyRotationId(keyRotationId);

        final IngestCommonResult ingestCommonResult = ingestCommon.ingest(ingestRequest);
        System.out.println(ingestCommonResult.toHumanReadableString());
    }

    /**
     * Returns null for WIDEVINE; with no --key it generates 16 random bytes and prints them in
     * keyOutputFormat (HEX by default); otherwise it decodes --key with keyInputFormat and, when
     * keyIsKeySeed is set, returns the content key derived from that seed and keyIdBytes instead
     * of the decoded bytes.
     */
    public byte[] getKey(byte[] keyIdBytes) {
        if(encryptionInfoType.equals(EncryptionInfoType.WIDEVINE)) return null;

        if(key == null){
            byte[] ret = KeyUtils.createRandomByteArray(16);
            System.out.println("No key given. Generated key: " + RequestTestUtils.writeByteArray(keyOutputFormat, BinaryFormat.HEX, ret));
            return ret;
        }

        byte[] keyBytes = RequestTestUtils.readByteArray(keyInputFormat, BinaryFormat.HEX, key);

        if(keyIsKeySeed){
            // When using keySeeds, the content key is derived from the seed and the key id
            if(!encryptionInfoType.equals(EncryptionInfoType.CENC)){
                System.err.println("Generating key from keyseed is only available for CENC keys");
                // System.exit does not return, so the derivation below only runs for CENC with a
                // seed of the expected length.
                System.exit(1);
            }

            // We need to validate the seed length
            if(keyBytes.length != PlayReadyKeyGenerationUtils.KEY_SEED_LENGTH){
                System.err.println("Keyseed has to consist of 30 bytes");
                System.exit(1);
            }

            // The key id comes first and the seed second; the derived key is printed so it can be
            // reused outside this tool.
            final byte[] generatedKey = PlayReadyKeyGenerationUtils.createContentKeyFromKeySeedAndKeyIdBE(keyIdBytes, keyBytes);
            System.out.println("Keyseed given. Generated key: " + RequestTestUtils.writeByteArray(keyOutputFormat, BinaryFormat.HEX, generatedKey));
            return generatedKey;
        } else {
            return keyBytes;
        }
    }


    /**
     * Returns null for any type but CENC. Without --keyid a random version 4 UUID is generated and
     * printed in standard UUID text; note that keyIdOutputFormat does not affect this output. A
     * given key id is decoded with UUID as the default format.
     */
    public byte[] getKeyId() {
        if(!encryptionInfoType.equals(EncryptionInfoType.CENC)) return null;

        if(keyId == null){
            UUID ret = UUID.randomUUID();
            System.out.println("No keyId given. Generated key ID: " + ret );
            return UUIDHelper.asByteArray(ret);
        }

        final byte[] keyIdBytes = RequestTestUtils.readByteArray(keyIdInputFormat, BinaryFormat.UUID, keyId);
        // A given key id passes only if its length equals UUIDHelper.UUID_BYTES_SIZE and it is a
        // version 4 UUID of the RFC 4122 variant. The length test comes first, so the other two
        // checks run only on arrays of that size.
        if (!forceInvalidKeyId && (keyIdBytes.length != UUIDHelper.UUID_BYTES_SIZE || !UUIDHelper.isRandomUUID(keyIdBytes) || !UUIDHelper.isUUIDVariant(keyIdBytes))) {
            System.err.println("The keyId " + keyId + " is not a random (version 4, RFC 4122 variant) UUID. Check it with analyseKeyId, or use --forceInvalidKeyId to ingest it anyway");
            System.exit(1);
        }
        return keyIdBytes;
    }


    /**
     * Returns null for any type but FAIRPLAY; otherwise it uses 16 random bytes, printed in
     * ivOutputFormat, or the --iv value decoded with HEX as the default format.
     */
    public byte[] getIv() {
        if(!encryptionInfoType.equals(EncryptionInfoType.FAIRPLAY)) return null;

        if(iv == null){
            byte[] ret = KeyUtils.createRandomByteArray(16);
            System.out.println("No IV given. Generated IV: " + RequestTestUtils.writeByteArray(ivOutputFormat, BinaryFormat.HEX, ret) );
            return ret;
        }

        return RequestTestUtils.readByteArray(ivInputFormat, BinaryFormat.HEX, iv);
    }

    /**
     * Widevine needs a numeric asset id; for WIDEVINE the value is returned unchanged and its
     * absence ends the process.
     */
    public Long getWvAssetId() {
        if(!encryptionInfoType.equals(EncryptionInfoType.WIDEVINE)) return null;

        if(wvAssetIdParameter == null){
            System.err.println("Missing parameter wvAssetId");
            System.exit(1);
        }

        return wvAssetIdParameter;
    }
}
