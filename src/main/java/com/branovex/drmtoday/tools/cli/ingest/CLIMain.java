/*
 * Entry point of the ingestion command-line tool. args4j parses the arguments into this object.
 * The first argument picks a subcommand by name, that Command class is instantiated, the remaining
 * arguments fill its options, and main then calls run. A parse error prints the message and usage
 * to standard error and exits. Exceptions thrown by a command itself propagate out of main.
 */
package com.branovex.drmtoday.tools.cli.ingest;

import com.branovex.drmtoday.tools.cli.Command;
import com.branovex.drmtoday.tools.cli.CustomSubCommandHandler;
import com.branovex.drmtoday.tools.cli.ingest.commands.BulkImportKeysCommand;
import com.branovex.drmtoday.tools.cli.ingest.commands.DeleteByAssetIdCommand;
import com.branovex.drmtoday.tools.cli.ingest.commands.DeleteByKeyIdCommand;
import com.branovex.drmtoday.tools.cli.ingest.commands.IngestionCENCCommand;
import com.branovex.drmtoday.tools.cli.ingest.commands.IngestionCommand;
import com.branovex.drmtoday.tools.cli.ingest.commands.IngestionFairplayCommand;
import com.branovex.drmtoday.tools.commoncommands.AnalyseKeyIdCommand;
import com.branovex.drmtoday.tools.commoncommands.BinaryRepresentationConvertCommand;
import com.branovex.drmtoday.tools.commoncommands.ConvertKeyIdEndianessCommand;
import com.branovex.drmtoday.tools.commoncommands.GenKeyCommand;
import com.branovex.drmtoday.tools.commoncommands.GenKeyFromKeySeedAndSmoothManifestCommand;
import com.branovex.drmtoday.tools.commoncommands.GenKeyFromKeySeedBECommand;
import com.branovex.drmtoday.tools.commoncommands.GenKeyFromKeySeedLECommand;
import com.branovex.drmtoday.tools.commoncommands.GenKeyIdCommand;
import com.branovex.drmtoday.tools.commoncommands.GenKeySeedCommand;
import com.branovex.drmtoday.tools.commoncommands.UpfrontAuthCreateCommand;
import com.branovex.drmtoday.tools.commoncommands.UpfrontAuthTestCommand;

import java.io.StringWriter;

import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.spi.SubCommand;
import org.kohsuke.args4j.spi.SubCommands;

public class CLIMain {

    /**
     * This usage text is printed as written and its list of names is kept by hand, apart from the
     * SubCommands mapping below, so adding a subcommand means editing both.
     */
    @Argument(handler = CustomSubCommandHandler.class, required = true, metaVar = "command", usage = "Command required. Supported commands are: " +
            "\n\n*** Utils: " +
            "\ngenKey - Generates a random key" +
            "\ngenKeySeed - Generates a random key seed" +
            "\ngenKeyId - Generates a random key id (random UUID)" +
            "\ngenKeyFromKeySeedBE - Generates a key from a keyseed and keyid (Big Endian) " +
            "\ngenKeyFromKeySeedLE - Generates a key from a keyseed and keyid (Little Endian) " +
            "\ngenKeyFromKeySeedSmoothManifest - Generates a key from a keyseed and SmoothStreaming manifest " +
            "\nconvertKeyIdEndianess - Converts keyId endianess " +
            "\nconvertBinaryRepresentation - Converts from base64, base64url, hex, uuid to any of these" +
            "\nvalidateUpfrontAuth - Dump (and validate) a given upfront auth token" +
            "\ncreateUpfrontAuth - Creates an upfront auth token" +
            "\nanalyseKeyId - Analyse a keyID regarding it's UUID aspects" +
            "\n\n*** Ingestion Utils: " +
            "\ndeleteByAssetId - Deletes an asset by assetid" +
            "\ndeleteByKeyId - Deletes an asset by key and keyId" +
            "\ningestCENC - Ingests a CENC key (deprecated interface)" +
            "\ningest - Ingests a key" +
            "\ningestBulk - Ingests keys from a CSV file" +
            "\ningestFPS - Ingests a Fairplay key"
    )
    @SubCommands({
            // Each name maps to a Command class; genKeyFromKeySeed maps to the same class as
            // genKeyFromKeySeedBE and does not appear in the usage text.
            @SubCommand(name = "genKey", impl = GenKeyCommand.class),
            @SubCommand(name = "genKeySeed", impl = GenKeySeedCommand.class),
            @SubCommand(name = "genKeyId", impl = GenKeyIdCommand.class),
            @SubCommand(name = "genKeyFromKeySeed", impl = GenKeyFromKeySeedBECommand.class),
            @SubCommand(name = "genKeyFromKeySeedBE", impl = GenKeyFromKeySeedBECommand.class),
            @SubCommand(name = "genKeyFromKeySeedLE", impl = GenKeyFromKeySeedLECommand.class),
            @SubCommand(name = "genKeyFromKeySeedSmoothManifest", impl = GenKeyFromKeySeedAndSmoothManifestCommand.class),
            @SubCommand(name = "convertKeyIdEndianess", impl = ConvertKeyIdEndianessCommand.class),
            @SubCommand(name = "convertBinaryRepresentation", impl = BinaryRepresentationConvertCommand.class),
            @SubCommand(name = "validateUpfrontAuth", impl = UpfrontAuthTestCommand.class),
            @SubCommand(name = "createUpfrontAuth", impl = UpfrontAuthCreateCommand.class),
            @SubCommand(name = "analyseKeyId", impl = AnalyseKeyIdCommand.class),
            @SubCommand(name = "deleteByAssetId", impl = DeleteByAssetIdCommand.class),
            @SubCommand(name = "deleteByKeyId", impl = DeleteByKeyIdCommand.class),
            @SubCommand(name = "ingestCENC", impl = IngestionCENCCommand.class),
            @SubCommand(name = "ingest", impl = IngestionCommand.class),
            @SubCommand(name = "ingestBulk", impl = BulkImportKeysCommand.class),
            @SubCommand(name = "ingestFPS", impl = IngestionFairplayCommand.class),
    })
    private Command command;

    public static void main(String[] args) throws Exception {


        final CLIMain cliMain = new CLIMain();
        // The parser reads the annotations on cliMain and writes the chosen subcommand instance
        // into its command field.
        final CmdLineParser parser = new CmdLineParser(cliMain);
        // Widens usage lines beyond args4j's default of 80 columns so the long command list is not
        // wrapped.
        parser.getProperties().withUsageWidth(200);

        try {
            // The argument is required, so leaving it out throws CmdLineException, as do an
            // unknown command name and a bad subcommand option; command is set only once this
            // returns.
            parser.parseArgument(args);
            // Exceptions from run are not caught here and leave main unchanged.
            cliMain.command.run();
        } catch (CmdLineException e) {
            System.err.println(e.getMessage());
            // Uses the parser attached to the exception rather than the outer one.
            System.err.println(printUsage(e.getParser()));
            // On POSIX systems only the low 8 bits of the status reach the caller, so a shell sees
            // 255.
            System.exit(1023);
        }
    }

    /**
     * Renders a parser's usage to a string; the width is set again because the parser passed in
     * need not be the one main configured.
     */
    public static String printUsage(CmdLineParser parser) {
        parser.getProperties().withUsageWidth(200);
        final StringWriter sw = new StringWriter();
        // With a null resource bundle the usage strings are printed literally rather than looked
        // up as keys.
        parser.printUsage(sw, null);
        return sw.toString();
    }

}
