/*
 * Decodes a key id, converts the byte order of its UUID fields through UUIDEndianessUtils and
 * prints the result, for moving between big- and little-endian UUID layouts.
 */
package com.branovex.drmtoday.tools.commoncommands;

import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.cli.Command;
import com.branovex.drmtoday.tools.tests.RequestTestUtils;
import com.branovex.drmtoday.util.UUIDEndianessUtils;

import org.kohsuke.args4j.Option;

public final class ConvertKeyIdEndianessCommand implements Command{

    @Option(required=true, name = "--keyid",  aliases = {"-i"}, usage = "keyId", metaVar = "KeyId")
    protected String keyId;

    @Option(required=false, name = "--inputFormat", usage = "Input format. Either HEX, UUID, B64 or B64URL. Defaults to HEX")
    protected BinaryFormat inputFormat;

    @Option(required=false, name="--outputFormat", usage = "Output format. Either HEX, UUID, B64 or B64URL Default to HEX.")
    protected BinaryFormat outputFormat;

    @Override
    public void run() throws Exception {

        // HEX is the default format here, unlike AnalyseKeyIdCommand, which reads UUID text by
        // default.
        final byte[] keyIdBytes = RequestTestUtils.readByteArray(inputFormat, BinaryFormat.HEX, keyId);
        final byte[] convertedKeyId = UUIDEndianessUtils.convertUUIDEndianess(keyIdBytes);
        // Output also defaults to HEX, so a round trip without format options prints hex.
        System.out.println(RequestTestUtils.writeByteArray(outputFormat, BinaryFormat.HEX, convertedKeyId));
    }

}
