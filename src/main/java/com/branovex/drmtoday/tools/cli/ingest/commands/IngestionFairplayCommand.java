/*
 * Ingests a FairPlay key through the CENC ingest API instead of the common one. The asset id text
 * is decoded to bytes and turned into a name-based SHA-1 UUID, which becomes both the asset id
 * string and the key id. The key and IV are decoded from their input formats, and the IV is sent
 * as hex text under the FAIRPLAY_IV property of a single KeyObjectCENC. Any blank required value
 * ends the process with exit status 1.
 */
package com.branovex.drmtoday.tools.cli.ingest.commands;

import com.branovex.drmtoday.ingest.IngestCENC;
import com.branovex.drmtoday.ingest.results.ingest.IngestCENCResult;
import com.branovex.drmtoday.rest.objects.IngestChannel;
import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.KeyObjectCENC;
import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.tests.RequestTestUtils;
import com.branovex.drmtoday.util.KeyUtils;
import com.branovex.drmtoday.util.UUIDHelper;

import java.util.Collections;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.kohsuke.args4j.Option;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IngestionFairplayCommand extends AbstractIngestionCommand{

    public final static Logger LOGGER = LoggerFactory.getLogger(IngestionFairplayCommand.class);


    @Option(required=true, name = "--assetid", aliases = {"-a"}, usage = "the assetid", metaVar = "ASSETID")
    protected String assetId;

    /**
     * With the HEX default the asset id must be written as hex; UTF8 is listed for ids given as
     * plain text.
     */
    @Option(required=false, name = "--assetidInputFormat", usage = "asset Id input format. Defaults to HEX", metaVar = "[UTF8 | HEX | B64 | B64URL]")
    protected BinaryFormat assetIdInputFormat;

    @Option(required=true, name = "--iv", aliases = {"-i"}, usage = "content key IV (will be created randomly if not specified)", metaVar = "IV")
    protected String iv;

    @Option(required=false, name = "--ivInputFormat", usage = "IV input format. Defaults to HEX", metaVar = "[HEX | B64 | B64URL]")
    protected BinaryFormat ivInputFormat;

    @Option(required=true, name = "--key",  aliases = {"-k"}, usage = "key (will be created randomly if not specified)", metaVar = "Key")
    protected String key;

    @Option(required=false, name = "--keyInputFormat", usage = "Key input format. Defaults to HEX", metaVar = "[HEX | B64 | B64URL]")
    protected BinaryFormat keyInputFormat;


    @Override
    public void run() throws Exception {
        IngestCENC ingestCENC = new IngestCENC(environment, environment, customUrl, customAuthUrl, merchant, user, password, IngestChannel.CLI);

        // Assign the attributes. The binary format values (i.e. keyId) have to be ingested as a byte array

        final UUID assetIdInternal = getAssetId();
        // Since the key id is the UUID derived from the asset id, ingesting the same asset id
        // twice yields the same key id.
        final byte[] keyIdBytes = UUIDHelper.asByteArray(assetIdInternal);
        final byte[] keyBytes = getKey();
        final byte[] ivBytes = getIV();
        // The IV is re-encoded as hex whatever format it was given in, because the FAIRPLAY_IV
        // property carries text, not bytes.
        final String ivHex = KeyUtils.byteArrayToHexString(ivBytes);

        // The asset id string is the derived UUID's text form, not the value typed on the command
        // line.
        final KeyObjectCENC keyObjectCENC = new KeyObjectCENC(assetIdInternal.toString(), null, keyIdBytes, keyBytes, "AES", Collections.singletonMap("FAIRPLAY_IV", ivHex), streamType);

        final IngestCENCResult ingestCENCResult = ingestCENC.ingestOne(keyObjectCENC);
        System.out.println(ingestCENCResult.toHumanReadableString());
    }


    /**
     * The blank check precedes decoding, so an empty value ends the process before readByteArray
     * sees it.
     */
    private UUID getAssetId(){
        if(StringUtils.isBlank(assetId)){
            System.out.println("No asset id provided (-a), terminating process!");
            System.exit(1);
        }

        final byte[] assetIdBytes = RequestTestUtils.readByteArray(assetIdInputFormat, BinaryFormat.HEX, assetId);
        // Name-based hashing makes the UUID depend only on the asset id bytes, so the same input
        // always maps to the same UUID.
        return UUIDHelper.nameUuidSha1(assetIdBytes);
    }


    public byte[] getKey() {
        if(StringUtils.isBlank(key)){
            System.out.println("No key provided (-k), terminating process!");
            System.exit(1);
        }

        return RequestTestUtils.readByteArray(keyInputFormat, BinaryFormat.HEX, key);
    }


    private byte[] getIV(){
        if(StringUtils.isBlank(iv)){
            System.out.println("No content key iv provided (-i), terminating process!");
            System.exit(1);
        }

        return RequestTestUtils.readByteArray(ivInputFormat, BinaryFormat.HEX, iv);
    }

}
