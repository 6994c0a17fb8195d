/*
 * Prints 16 random bytes, one content key's worth, in the chosen output format with HEX as the
 * default.
 */
package com.branovex.drmtoday.tools.commoncommands;

import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.cli.Command;
import com.branovex.drmtoday.tools.tests.RequestTestUtils;
import com.branovex.drmtoday.util.KeyUtils;

import org.kohsuke.args4j.Option;

public final class GenKeyCommand implements Command{


    @Option(required = false, name="--outputFormat", usage = "Output format. Either HEX, UUID, B64 or B64URL Default to HEX.")
    protected BinaryFormat outputFormat;

    @Override
    public void run() throws Exception {
        // Each run draws new bytes; nothing is stored, so a key must be copied from the output.
        System.out.println(RequestTestUtils.writeByteArray(outputFormat, BinaryFormat.HEX, KeyUtils.createRandomByteArray(16)));
    }


}
