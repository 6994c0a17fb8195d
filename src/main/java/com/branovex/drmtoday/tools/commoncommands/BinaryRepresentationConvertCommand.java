/*
 * Decodes the input string from one binary format and prints the same bytes re-encoded in another.
 * Both formats are required options, so each format is also passed as its own default.
 */
package com.branovex.drmtoday.tools.commoncommands;

import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.cli.Command;
import com.branovex.drmtoday.tools.tests.RequestTestUtils;

import org.kohsuke.args4j.Option;

public final class BinaryRepresentationConvertCommand implements Command {

    @Option(required=true, name = "--input", aliases = {"-i"}, usage = "input string", metaVar = "InputString")
    protected String inputString;

    @Option(required = true, name="--inputFormat", usage = "Input format. Either HEX, UUID, B64 or B64URL")
    protected BinaryFormat inputFormat;

    @Option(required = true, name="--outputFormat", usage = "Output format. Either HEX, UUID, B64 or B64URL")
    protected BinaryFormat outputFormat;

    @Override
    public void run() throws Exception {
        // Reading and writing share the byte array directly, so the output holds exactly the
        // decoded bytes with no length check or padding.
        System.out.println(RequestTestUtils.writeByteArray(outputFormat, outputFormat, RequestTestUtils.readByteArray(inputFormat, inputFormat, inputString)));
    }
}
