/*
 * Holds the command-line options shared by the single-key ingestion commands, which args4j fills
 * from annotated fields before the subclass's run method reads them directly. Subclasses add their
 * own asset and key options and build the ingestion client from these values.
 */
package com.branovex.drmtoday.tools.cli.ingest.commands;

import com.branovex.drmtoday.apilib.url.Environment;
import com.branovex.drmtoday.rest.objects.StreamType;
import com.branovex.drmtoday.tools.cli.Command;

import org.kohsuke.args4j.Option;

public abstract class AbstractIngestionCommand implements Command {
    /**
     * Must be CUSTOM for the two URL options below to matter; the other environments supply their
     * own endpoints.
     */
    @Option(required = true, name = "--environment", aliases = "-e", usage = "The DRMtoday environment to use", metaVar = "[TEST | STAGING | PROD | CUSTOM]")
    protected Environment environment;

    @Option(required = false, name = "--customUrl", usage = "The frontend base URL for environment CUSTOM", metaVar = "URL")
    protected String customUrl;

    @Option(required = false, name = "--customAuthUrl", usage = "The CAS base URL for environment CUSTOM", metaVar = "URL")
    protected String customAuthUrl;

    /**
     * Required and passed through to every key the subclass ingests.
     */
    @Option(required = true, name = "--streamtype", aliases = "-s", usage = "The streamtype of this key. When ingesting seperate VIDEO and AUDIO keys, ingest VIDEO then AUDIO or vice versa.")
    protected StreamType streamType;

    @Option(required = true, name = "--merchant", aliases = "-m", usage = "The merchant to ingest or delete the key for", metaVar = "MERCHANT")
    protected String merchant;

    /**
     * Left null when the login user matches the merchant.
     */
    @Option(required = false, name = "--user", aliases = "-u", usage = "The cas user (optional if equal to merchant)", metaVar = "USER")
    protected String user;

    @Option(required = true, name = "--password", aliases = "-p", usage = "The cas password", metaVar = "PASSWORD")
    protected String password;
}
