/*
 * Derives content keys from a key seed and the protection data in a Smooth Streaming manifest
 * file, then prints each key id and key pair. The seed and file go to PlayReadyKeyGenerationUtils,
 * which returns one Cek per key found; an empty result prints a notice instead.
 */
package com.branovex.drmtoday.tools.commoncommands;

import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.cli.Command;
import com.branovex.drmtoday.tools.tests.RequestTestUtils;
import com.branovex.drmtoday.util.PlayReadyKeyGenerationUtils;

import java.io.File;
import java.util.List;

import org.kohsuke.args4j.Option;

public final class GenKeyFromKeySeedAndSmoothManifestCommand implements Command {

    @Option(required=true, name = "--manifest",  aliases = {"-m"}, usage = "SmoothStreaming manifest file", metaVar = "ManifestFile")
    protected String manifestFile;

    @Option(required=true, name = "--keyseed",  aliases = {"-k"}, usage = "keySeed", metaVar = "KeySeed")
    protected String keySeed;

    @Option(required=false, name = "--keyseedFormat", usage = "Input format of the keySeed. Either HEX, B64 or B64URL. Defaults to B64")
    protected BinaryFormat keySeedInputFormat;

    @Option(required=false, name = "--outputFormat", usage = "Output format. Either HEX, UUID, B64 or B64URL Default to HEX.")
    protected BinaryFormat outputFormat;

    @Override
    public void run() throws Exception {
        // Unlike the other commands, the seed defaults to Base64, not hex.
        final byte[] keySeedBytes = RequestTestUtils.readByteArray(keySeedInputFormat, BinaryFormat.B64, keySeed);
        final File file = new File(manifestFile);
        // The manifest path is taken relative to the working directory; the absolute path is
        // printed when no keys are found.
        final List<PlayReadyKeyGenerationUtils.Cek> ceks = PlayReadyKeyGenerationUtils.createContentKeysFromKeySeedAndManifestFile(keySeedBytes, file);

        System.out.println();
        if(ceks.isEmpty()){
            System.out.println("No protection information found in: " + file.getAbsolutePath());
        } else {
            System.out.println("Generated keys:");
            // Pairs are numbered from 1 in list order, and each key id and key line share a number
            // so they can be matched.
            for(int i = 0; i < ceks.size(); i++){
                final PlayReadyKeyGenerationUtils.Cek cek = ceks.get(i);
                // The label shows the format actually used, so a missing --outputFormat appears as
                // HEX.
                System.out.println("(" + (i + 1)  + ") keyId (" + RequestTestUtils.getBinaryFormat(outputFormat, BinaryFormat.HEX) + "): " + RequestTestUtils.writeByteArray(outputFormat, BinaryFormat.HEX, cek.getKeyId()));
                System.out.println("(" + (i + 1)  + ") key ("+ RequestTestUtils.getBinaryFormat(outputFormat, BinaryFormat.HEX) +"): " + RequestTestUtils.writeByteArray(outputFormat, BinaryFormat.HEX, cek.getKey()));
            }
        }
    }

}
