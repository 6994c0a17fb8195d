/*
 * Deletes a single key, addressed by its key id rather than by asset, through the CENC ingestion
 * client. The key id text is decoded into bytes first, then wrapped in a delete item and sent; the
 * result is printed.
 */
package com.branovex.drmtoday.tools.cli.ingest.commands;

import com.branovex.drmtoday.apilib.url.Environment;
import com.branovex.drmtoday.ingest.DeleteInfoItemKeyId;
import com.branovex.drmtoday.ingest.IngestCENC;
import com.branovex.drmtoday.ingest.results.delete.DeleteCENCResult;
import com.branovex.drmtoday.rest.objects.IngestChannel;
import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.cli.Command;
import com.branovex.drmtoday.tools.tests.RequestTestUtils;

import org.kohsuke.args4j.Option;

public final class DeleteByKeyIdCommand implements Command {

    @Option(required = true, name = "--keyid", aliases = "-i", usage = "The keyId", metaVar = "KeyId")
    protected String keyId;

    /**
     * When null, the key id is read as a UUID, the fallback passed to readByteArray.
     */
    @Option(required = false, name = "--keyidInputFormat", usage = "Key id input format. Defaults to UUID")
    protected BinaryFormat keyIdInputFormat;

    @Option(required = true, name = "--environment", aliases = "-e", usage = "The DRMtoday environment to use", metaVar = "[TEST | STAGING | PROD | CUSTOM]")
    protected Environment environment;

    @Option(required = false, name = "--customUrl", usage = "The frontend base URL for environment CUSTOM", metaVar = "URL")
    protected String customUrl;

    @Option(required = false, name = "--customAuthUrl", usage = "The CAS base URL for environment CUSTOM", metaVar = "URL")
    protected String customAuthUrl;

    @Option(required = true, name = "--merchant", aliases = "-m", usage = "The merchant to ingest or delete the key for", metaVar = "MERCHANT")
    protected String merchant;

    @Option(required = false, name = "--user", aliases = "-u", usage = "The cas user (optional if equal to merchant)", metaVar = "USER")
    protected String user;

    @Option(required = true, name = "--password", aliases = "-p", usage = "The cas password", metaVar = "PASSWORD")
    protected String password;

    @Override
    public void run() throws Exception {
        // Uses IngestCENC with channel CLI, not IngestCommon as the asset-id delete does.
        IngestCENC ingestCENC = new IngestCENC(environment, environment, customUrl, customAuthUrl, merchant, user, password, IngestChannel.CLI);
        // Decodes the key id before building the delete item, so malformed input fails before any
        // request is sent.
        DeleteCENCResult result = ingestCENC.delete(new DeleteInfoItemKeyId(RequestTestUtils.readByteArray(keyIdInputFormat, BinaryFormat.UUID, keyId)));
        System.out.println(result.toHumanReadableString());
    }
}
