/*
 * Reads a key ID and a key seed from the command line, derives a content key from them with the
 * big-endian derivation, and prints the key ID in both byte orders next to the key. args4j fills
 * the option fields before run() is called. The derivation receives the key ID bytes exactly as
 * decoded. The byte-order swap is applied only to produce the extra printed line.
 */
package com.branovex.drmtoday.tools.commoncommands;

import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.cli.Command;
import com.branovex.drmtoday.tools.tests.RequestTestUtils;
import com.branovex.drmtoday.util.PlayReadyKeyGenerationUtils;
import com.branovex.drmtoday.util.UUIDEndianessUtils;

import org.kohsuke.args4j.Option;

/**
 * Command that calculates the content key from kid (big endian and keyseed).
 * <p/>
 */
public final class GenKeyFromKeySeedBECommand implements Command {

  @Option(required = true, name = "--keyid", aliases = "-i", usage = "keyId in big endian", metaVar = "KeyId")
  protected String keyId;

  @Option(required = false, name = "--keyidInputFormat", usage = "Input format. Either HEX, UUID, B64 or B64URL. Defaults to B64 (base64)")
  protected BinaryFormat keyIdInputFormat;

  @Option(required = true, name = "--keyseed", aliases = "-k", usage = "keySeed", metaVar = "KeySeed")
  protected String keySeed;

  @Option(required = false, name = "--keyseedInputFormat", usage = "Input format. Either HEX, UUID, B64 or B64URL. Defaults to B64 (base64)")
  protected BinaryFormat keySeedInputFormat;

  @Option(required = false, name = "--keyidOutputFormat", usage = "Input format. Either HEX, UUID, B64 or B64URL. Defaults to HEX")
  protected BinaryFormat keyIdOutputFormat;

  @Option(required = false, name = "--keyOutputFormat", usage = "Input format. Either HEX, UUID, B64 or B64URL. Defaults to HEX")
  protected BinaryFormat keyOutputFormat;


  @Override
  public void run() throws Exception {

    // Both inputs are decoded with B64 passed as the fallback format, as the usage text says, so a
    // hex key ID needs --keyidInputFormat HEX.
    byte[] keyIdBytes = RequestTestUtils.readByteArray(keyIdInputFormat, BinaryFormat.B64, keyId);
    byte[] keySeedBytes = RequestTestUtils.readByteArray(keySeedInputFormat, BinaryFormat.B64, keySeed);

    // The big-endian variant is called, so the decoded key ID must already be in big-endian order
    // for the key to come out right.
    byte[] contentKey = PlayReadyKeyGenerationUtils.createContentKeyFromKeySeedAndKeyIdBE(keyIdBytes, keySeedBytes);

    System.out.println();
    System.out.println("  keyId Big Endian: (" + RequestTestUtils.getBinaryFormat(keyIdOutputFormat, BinaryFormat.HEX) + "): " + RequestTestUtils.writeByteArray(keyIdOutputFormat, BinaryFormat.HEX, keyIdBytes));
    // Only this printed line converts the byte order; the swapped bytes are not fed back into the
    // derivation above.
    System.out.println("  keyId Little Endian: (" + RequestTestUtils.getBinaryFormat(keyIdOutputFormat, BinaryFormat.HEX) + "): " + RequestTestUtils.writeByteArray(keyIdOutputFormat, BinaryFormat.HEX, UUIDEndianessUtils.convertUUIDEndianess(keyIdBytes)));
    System.out.println("  key: (" + RequestTestUtils.getBinaryFormat(keyOutputFormat, BinaryFormat.HEX) + "): " + RequestTestUtils.writeByteArray(keyOutputFormat, BinaryFormat.HEX, contentKey));

  }
}
