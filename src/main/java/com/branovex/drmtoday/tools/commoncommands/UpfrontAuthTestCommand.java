/*
 * Checks a DRMtoday upfront auth token. run() splits the token into its three JWT parts, prints
 * the decoded header and claims, parses the token and reports missing required fields. If a secret
 * is given, it recomputes the signature with the algorithm mapped to the secret's length. When
 * that does not match, it tries a fixed series of common mistakes and stops at the first one that
 * matches. validateHash does each single comparison and prints its outcome, so the console output
 * is the whole result.
 */
package com.branovex.drmtoday.tools.commoncommands;

import com.branovex.drmtoday.rest.objects.crt.CustomerRightsToken;
import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.cli.Command;
import com.branovex.drmtoday.tools.tests.RequestTestUtils;
import com.branovex.drmtoday.upfrontauth.AuthTokenAlgorithm;
import com.branovex.drmtoday.upfrontauth.ParsedDTJwt;
import com.branovex.drmtoday.upfrontauth.ParsedDTJwtUtils;
import com.branovex.drmtoday.util.CollectionUtils;
import com.branovex.drmtoday.util.HashUtils;
import com.branovex.drmtoday.util.HashUtilsException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.kohsuke.args4j.Option;

/**
 * Command that validates a given auth token for DRMtoday upfront auth.
 * If the signature does not validate with the given secret, it tries several typical mistakes
 * (other HMAC algorithms, the secret string taken as raw bytes, plain hashes) and prints messages for those cases.
 * <p/>
 */
public final class UpfrontAuthTestCommand implements Command {

  @Option(required = true, name = "--token", aliases = "-t", usage = "The authentication token", metaVar = "Token")
  protected String authToken;

  @Option(required = false, name = "--secret", aliases = "-s", usage = "(optional) shared secret for trying to validate the token", metaVar = "Secret")
  protected String sharedSecretString;

  @Option(required = false, name = "--secretInputType", usage = "Input type for the secret. Defaults to HEX")
  protected BinaryFormat sharedSecretInputFormat;

  /**
   * The order of this list is the order in which the fallback HMAC algorithms are tried, and the
   * first match ends the search.
   */
  private static final List<String> POSSIBLE_ALGORITHM_STRINGS = new ArrayList<>();

  /**
   * These digests are used without any key, to detect a signature that is a plain hash of the
   * payload.
   */
  private static final List<String> POSSIBLE_HASH_ALGORITHMS = new ArrayList<>();

  static {
    POSSIBLE_ALGORITHM_STRINGS.add("HmacMD5");
    POSSIBLE_ALGORITHM_STRINGS.add("HmacSHA1");
    POSSIBLE_ALGORITHM_STRINGS.add("HmacSHA256");
    POSSIBLE_ALGORITHM_STRINGS.add("HmacSHA384");
    POSSIBLE_ALGORITHM_STRINGS.add("HmacSHA512");

    POSSIBLE_HASH_ALGORITHMS.add("MD5");
    POSSIBLE_HASH_ALGORITHMS.add("SHA1");
    POSSIBLE_HASH_ALGORITHMS.add("SHA-256");
    POSSIBLE_HASH_ALGORITHMS.add("SHA-384");
    POSSIBLE_HASH_ALGORITHMS.add("SHA-512");
  }


  @Override
  public void run() throws Exception {

    // The dot is escaped because split takes a regex. split also drops trailing empty strings, so
    // "a.b." yields two parts and is rejected here.
    String[] tokenParts = authToken.split("\\.");
    if (tokenParts.length != 3) {
      System.out.println("The given token is no JWT token. It does not consist of 3 Base64URL parts separated by a '.'");
      System.exit(1);
    }
    System.out.println("*** JWT parts:");
    // The URL decoder accepts unpadded input as JWT uses it, but throws IllegalArgumentException
    // on characters outside the URL-safe alphabet.
    System.out.println("JWT header: " + new String(Base64.getUrlDecoder().decode(tokenParts[0]), StandardCharsets.UTF_8));
    System.out.println("JWT claims: " + new String(Base64.getUrlDecoder().decode(tokenParts[1]), StandardCharsets.UTF_8));
    System.out.println("JWT signature: " + tokenParts[2]);
    System.out.println();

    // The checks below read optData and crts from this parsed form. They only print errors and
    // never stop the run, so the signature is still checked.
    ParsedDTJwt parsedDTJwt = new ParsedDTJwt(authToken);

    System.out.println("*** Parsed authentication token:\n");
    System.out.println(ParsedDTJwtUtils.dumpParsedDTJwt(parsedDTJwt));
    System.out.println();

    if (parsedDTJwt.optData == null) {
      System.out.println("Error in the token: optData is missing");
    } else {
      if (StringUtils.isBlank(parsedDTJwt.optData.getMerchant())) {
        System.out.println("Error in the token: merchant is missing in optData");
      }
      if (StringUtils.isBlank(parsedDTJwt.optData.getSessionId())) {
        System.out.println("Error in the token: sessionId is missing in optData");
      }
      if (StringUtils.isBlank(parsedDTJwt.optData.getUserId())) {
        System.out.println("Error in the token: userId is missing in optData");
      }
    }

    // Each token in the list is checked separately, and its list index is printed so a faulty
    // entry can be found in a token that holds several.
    if (CollectionUtils.isEmpty(parsedDTJwt.crts)) {
      System.out.println("Error in the token: No customerRightsToken in the token");
    } else {
      for (int i = 0; i < parsedDTJwt.crts.size(); i++) {
        CustomerRightsToken crt = parsedDTJwt.crts.get(i);
        if (StringUtils.isBlank(crt.assetId)) {
          System.out.println("Error in CustomerRightsToken (index: " + i + "): assetId is missing");
        }
        if (crt.profile == null) {
          System.out.println("Error in CustomerRightsToken (index: " + i + "): profile is missing");
        }
      }
    }

    // Without --secret, the command ends after the structural checks.
    if (sharedSecretString != null) {

      byte[] sharedSecret = RequestTestUtils.readByteArray(sharedSecretInputFormat, BinaryFormat.HEX, sharedSecretString);

      // The signed input is the header and claims exactly as they appear in the token, Base64URL
      // text joined by a dot, not the decoded JSON.
      String payloadString = tokenParts[0] + "." + tokenParts[1];

      String hashFromToken = tokenParts[2];

      AuthTokenAlgorithm authTokenAlgorithm = AuthTokenAlgorithm.fromLength(sharedSecret.length);

      // When the length maps to no algorithm, algorithmString stays null and the first check is
      // skipped without printing anything, which goes straight to the fallbacks.
      String algorithmString = authTokenAlgorithm == null ? null : getHmacAlgorithmStringFromAuthTokenAlgorithm(authTokenAlgorithm);

      // The empty additionalInfo marks this as the expected way to sign, which makes validateHash
      // print the plain success message.
      boolean validates = algorithmString != null && validateHash(sharedSecret, payloadString, hashFromToken, algorithmString, "", false);
      if (!validates) {
        System.out.println("\n\nDid not validate. Trying other possibilities");

        // The HMAC already tried in the first check is skipped. A match here returns at once,
        // because DRMtoday would still reject the token.
        for (String possibleAlgorithmString : POSSIBLE_ALGORITHM_STRINGS) {
          if (possibleAlgorithmString.equals(algorithmString)) {
            continue;
          }
          validates = validateHash(sharedSecret, payloadString, hashFromToken, possibleAlgorithmString, "Trying different Algorithm than the secret length suggests. DRMtoday does not allow this!", false);
          if (validates) {
            return;
          }
        }

        // The same secret text is read again with UTF8 as the fallback format, so that its
        // characters, rather than the bytes they encode, are used as the key, and every HMAC is
        // tried.
        byte[] sharedSecretUTF8 = RequestTestUtils.readByteArray(sharedSecretInputFormat, BinaryFormat.UTF8, sharedSecretString);
        for (String possibleAlgorithmString : POSSIBLE_ALGORITHM_STRINGS) {
          validates = validateHash(sharedSecretUTF8, payloadString, hashFromToken, possibleAlgorithmString, "Interpreting the bytes of the hexstring as the secret. Not as a hexstring representing the bytes.", false);
          if (validates) {
            return;
          }
        }

        // A null key is passed because the hashOnly path never reads sharedSecret.
        for (String possibleAlgorithmString : POSSIBLE_HASH_ALGORITHMS) {
          validates = validateHash(null, payloadString, hashFromToken, possibleAlgorithmString, "Not MAC but hash. If this validates: MAC is not hash!", true);
          if (validates) {
            return;
          }
        }
      }
    }
  }


  /**
   * Computes an HMAC, or a keyless digest when hashOnly is set, over the UTF-8 payload and
   * compares it with the token signature as unpadded Base64URL. A non-blank additionalInfo marks
   * the attempt as a wrong signing method, and a match then prints a warning instead of plain
   * success. Returns true on a match.
   */
  private boolean validateHash(byte[] sharedSecret, String payloadString, String hashFromToken, String algorithmString, String additionalInfo, boolean hashOnly) throws HashUtilsException {
    System.out.println();
    System.out.println("Validating token against given secret with algorithm " + algorithmString + ": ");
    if (additionalInfo != null) {
      System.out.println(additionalInfo);
    }
    byte[] payloadBytes = payloadString.getBytes(StandardCharsets.UTF_8);
    final byte[] hmacHash;
    if (hashOnly) {
      try {
        MessageDigest digest = MessageDigest.getInstance(algorithmString);
        hmacHash = digest.digest(payloadBytes);
      } catch (NoSuchAlgorithmException e) {
        // An unknown digest name is treated as a programming error rather than a failed match, so
        // it aborts the run.
        throw new IllegalStateException("Could not find algorithm " + algorithmString, e);
      }
    } else {
      hmacHash = HashUtils.createHMACHash(algorithmString, sharedSecret, payloadBytes);
    }

    String hmacHashBase64Url = Base64.getUrlEncoder().encodeToString(hmacHash);
    System.out.println("Hash from token: " + hashFromToken);
    System.out.println("Calculated hash: " + hmacHashBase64Url);
    // Java's encoder pads while JWT signatures are unpadded. For example, a 32-byte HMAC-SHA256
    // encodes to 44 characters ending in one '=', and stripping it leaves the 43 characters a
    // token carries.
    if (removeTrailingEquals(hmacHashBase64Url).equals(hashFromToken)) {
      if (StringUtils.isBlank(additionalInfo)) {
        System.out.println("Signature validation succeded!");
      } else {
        System.out.println("Signature validation succeded with wrong signature type. Please create the token in the correct way.");
      }
      return true;
    }
    System.out.println("Signature validation failed!");
    return false;
  }

  /**
   * Maps the three HS variants to their JCA Mac names. Any other constant throws instead of
   * returning null.
   */
  private String getHmacAlgorithmStringFromAuthTokenAlgorithm(AuthTokenAlgorithm authTokenAlgorithm) {
    final String algorithmString;
    switch (authTokenAlgorithm) {
      case HS256:
        algorithmString = "HmacSHA256";
        break;
      case HS384:
        algorithmString = "HmacSHA384";
        break;
      case HS512:
        algorithmString = "HmacSHA512";
        break;
      default:
        throw new IllegalStateException("Algorithm " + authTokenAlgorithm + " is not supported");
    }
    return algorithmString;
  }

  /**
   * Strips every trailing '=' rather than a fixed count, because Base64 padding can be zero, one
   * or two characters.
   */
  private String removeTrailingEquals(String string) {
    while (string.endsWith("=")) {
      string = string.substring(0, string.length() - 1);
    }
    return string;
  }
}
