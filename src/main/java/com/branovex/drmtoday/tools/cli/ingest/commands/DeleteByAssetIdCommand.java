/*
 * Deletes keys of one asset, optionally narrowed to a variant, a stream type and a key rotation
 * id, by sending a single remove request through IngestCommon. The request is assembled from the
 * options first, then the client is created and the printed result is the only output.
 */
package com.branovex.drmtoday.tools.cli.ingest.commands;

import com.branovex.drmtoday.apilib.url.Environment;
import com.branovex.drmtoday.commoningest.IngestCommon;
import com.branovex.drmtoday.commoningest.results.delete.RemoveCommonResult;
import com.branovex.drmtoday.rest.objects.IngestChannel;
import com.branovex.drmtoday.rest.objects.StreamType;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveRequest;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveRequestAsset;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveRequestKey;
import com.branovex.drmtoday.tools.cli.Command;

import org.kohsuke.args4j.Option;

public final class DeleteByAssetIdCommand implements Command {
    @Option(required = true, name = "--environment", aliases = "-e", usage = "The DRMtoday environment to use")
    protected Environment environment;

    @Option(required = false, name = "--customUrl", usage = "The frontend base URL for environment CUSTOM", metaVar = "URL")
    protected String customUrl;

    @Option(required = false, name = "--customAuthUrl", usage = "The CAS base URL for environment CUSTOM", metaVar = "URL")
    protected String customAuthUrl;

    /**
     * When absent, the asset is sent with no key entries, which by the usage text asks to delete
     * all of its keys.
     */
    @Option(required = false, name = "--streamtype", aliases = "-s", usage = "The streamtype of this key. Optional if all keys for this asset should be deleted")
    protected StreamType streamType;

    /**
     * Only sent when a stream type is given, since it is attached to the key entry.
     */
    @Option(required = false, name = "--keyRotationId", aliases = "-r", usage = "optional key rotation id.", metaVar = "KeyRotationId")
    protected String keyRotationId;

    @Option(required = true, name = "--merchant", aliases = "-m", usage = "The merchant to ingest or delete the key for", metaVar = "MERCHANT")
    protected String merchant;

    @Option(required = false, name = "--user", aliases = "-u", usage = "The cas user (optional if equal to merchant)", metaVar = "USER")
    protected String user;

    @Option(required = true, name = "--password", aliases = "-p", usage = "The cas password", metaVar = "PASSWORD")
    protected String password;

    @Option(required = true, name = "--assetid", aliases = "-a", usage = "The assetid", metaVar = "ASSETID")
    protected String assetId;

    /**
     * Sent as is, including null when not given.
     */
    @Option(required = false, name = "--variantid", aliases = "-v", usage = "optional variantid", metaVar = "VARIANTID")
    protected String variantId;

    @Override
    public void run() throws Exception {
        RemoveRequest removeRequestCommon = new RemoveRequest();
        RemoveRequestAsset assetObject = new RemoveRequestAsset();
        // The asset is attached to the request before its fields are set; the same object is
        // filled in afterwards.
        removeRequestCommon.getAssets().add(assetObject);
        assetObject.setAssetId(assetId);
        assetObject.setVariantId(variantId);
        // A key filter entry is added only when a stream type is set, so the rotation id alone
        // never narrows the deletion.
        if (streamType != null) {
            RemoveRequestKey removeRequestKey = new RemoveRequestKey();
            removeRequestKey.setStreamType(streamType);
            removeRequestKey.setKeyRotationId(keyRotationId);
            assetObject.getKeys().add(removeRequestKey);
        }
        // Sent with channel CLI_TEST, unlike the key-id delete and single-key ingest commands,
        // which use CLI.
        IngestCommon ingestCommon = new IngestCommon(environment, environment, customUrl, customAuthUrl, merchant, user, password, IngestChannel.CLI_TEST);

        RemoveCommonResult result = ingestCommon.remove(removeRequestCommon);
        System.out.println(result.toHumanReadableString());
    }
}
