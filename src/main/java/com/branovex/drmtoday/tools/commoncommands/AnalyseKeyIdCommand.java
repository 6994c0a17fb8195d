/*
 * Prints a diagnosis of a key id in its given byte order and in the endianness-converted order, to
 * hint whether a UUID was stored little endian. For each order, dumpAnalysis reports the UUID
 * version and variant, and whether version 4 appears in only one of the two orders. printLegend
 * then explains the version numbers and why a result can be ambiguous.
 */
package com.branovex.drmtoday.tools.commoncommands;

import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.cli.Command;
import com.branovex.drmtoday.tools.tests.RequestTestUtils;
import com.branovex.drmtoday.util.UUIDEndianessUtils;
import com.branovex.drmtoday.util.UUIDHelper;

import org.kohsuke.args4j.Option;

public final class AnalyseKeyIdCommand implements Command{

    @Option(required = false, name="--inputFormat", usage = "Input format. Either HEX, UUID, B64 or B64URL Default to UUID.")
    protected BinaryFormat inputFormat;

    @Option(required = false, name="--outputFormat", usage = "Output format. Either HEX, UUID, B64 or B64URL Default to UUID.")
    protected BinaryFormat outputFormat;

    @Option(required = true, name = "--keyId", aliases = { "-i" }, usage = "Input format. Either HEX, UUID, B64 or B64URL Default to UUID." )
    protected String keyId;

    @Override
    public void run() throws Exception {
        // Input defaults to UUID text, so a plain UUID string works without --inputFormat.
        final byte[] keyIdBytes = RequestTestUtils.readByteArray(inputFormat, BinaryFormat.UUID, keyId);
        // The converted copy is analysed as well, so whichever order shows version 4 points to the
        // byte order the id was written in.
        final byte[] convertedKeyId = UUIDEndianessUtils.convertUUIDEndianess(keyIdBytes);

        System.out.println("Analysis for entered UUID: ");
        dumpAnalysis(keyIdBytes);
        System.out.println("\n\nAnalysis for endianess converted UUID: ");
        dumpAnalysis(convertedKeyId);
        System.out.println("\n\n");

        printLegend();
    }

    public void printLegend() {
        System.out.println("Legend for Version: ");
        System.out.println("1 - Mac Address & date-time");
        System.out.println("2 - DCE Security");
        System.out.println("3 - MD5 hash & namespace");
        System.out.println("4 - random");
        System.out.println("5 - SHA-1 hash & namespace");
        System.out.println("See: http://en.wikipedia.org/wiki/Universally_unique_identifier#Variants_and_versions");
        System.out.println();
        System.out.println("Note that if you generate a UUID correctly for KeyIds, then it should be a random one (type 4)");
        System.out.println("The ingest tool checks that, and if it doesn't match, then you have to force ingestion");
        System.out.println("DRMtoday on the other hand handles the keyid as a 16 bytes long array and doesn't care about these in the end.");
        System.out.println("This command just helps to hint at possible endianess conversion problems.");
        System.out.println();
        System.out.println("With completely random 16 bytes DRMtoday will work, but this tool has a 1 in 16 chance of reporting a false positive");
        System.out.println("because the version is encoded in 4 bits, resulting in 16 possibilities");
    }

    /**
     * Prints the id and its version, then decides by the version-4 result in each order. For
     * example, given-order version 4 and converted version 1 prints only the random-UUID hint;
     * given version 1 and converted version 4 prints only the little-endian hint; version 4 in
     * both prints the ambiguity note.
     */
    public void dumpAnalysis(byte[] keyIdBytes) {
        final StringBuilder output = new StringBuilder();

        output.append("KeyId: ").append(RequestTestUtils.writeByteArray(outputFormat, BinaryFormat.UUID, keyIdBytes)).append('\n');

        int version = UUIDHelper.getUUIDVersion(keyIdBytes);
        boolean variant = UUIDHelper.isUUIDVariant(keyIdBytes);
        output .append("Version: ").append(version).append('\n');
        // The version-4 hints appear only when the variant bits match; otherwise only the version
        // number and the variant verdict are printed.
        if(variant){
            output.append("Looks like a UUID variant.\n");
            // The converted version is computed from the passed bytes, so calling this with the
            // already converted id compares it against the original order.
            if(version == 4 && UUIDHelper.getUUIDVersion(UUIDEndianessUtils.convertUUIDEndianess(keyIdBytes)) == 4){
                // Both byte orders look like version 4, so the endianess can't be told apart
                output.append("You have hit a 1 in 16 chance. It is not possible to detect the endianess for this UUID");
            } else {
                if(version == 4){
                    output.append("This looks like a random UUID. We think that you want to ingest this one!");
                }
                if(UUIDHelper.getUUIDVersion(UUIDEndianessUtils.convertUUIDEndianess(keyIdBytes)) == 4){
                    output.append("This looks like the little endian representation for the UUID.\n" +
                            "Use it for example for the --iss.key_id parameter of the mp4split command. (Unified streaming)");
                }
            }
        } else {
            output.append("Doesn't look like a UUID variant.\n");
        }

        System.out.println(output.toString());
    }
}
