/*
 * Prints one new random key seed of KEY_SEED_LENGTH bytes in the chosen output format.
 */
package com.branovex.drmtoday.tools.commoncommands;

import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.cli.Command;
import com.branovex.drmtoday.tools.tests.RequestTestUtils;
import com.branovex.drmtoday.util.KeyUtils;
import com.branovex.drmtoday.util.PlayReadyKeyGenerationUtils;

import org.kohsuke.args4j.Option;

/**
 * Command that generates a new key seed and prints it to the console.
 * <p/>
 */
public final class GenKeySeedCommand implements Command {

  @Option(required = false, name = "--outputFormat", usage = "Output format. Either HEX, UUID, B64 or B64URL Default to HEX.")
  protected BinaryFormat outputFormat;


  @Override
  public void run() throws Exception {

    // HEX is the fallback output format. The seed length is taken from the same utility class
    // whose derivation methods the key-from-seed commands call.
    System.out.println(RequestTestUtils.writeByteArray(outputFormat, BinaryFormat.HEX, KeyUtils.createRandomByteArray(PlayReadyKeyGenerationUtils.KEY_SEED_LENGTH)));
  }
}
