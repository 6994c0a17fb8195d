/*
 * Static hashing helpers: HMAC with a caller-given key and algorithm name through the JCA Mac API,
 * plus MD5, SHA-1, SHA-256 and SHA-512 digests, each built on a new HashBuilder fed the whole
 * input once and returned as raw bytes, Base64 or hex. No state is kept between calls.
 */
package com.branovex.drmtoday.util;

import com.branovex.drmtoday.util.hash.HashBuilder;
import com.branovex.drmtoday.util.hash.HashType;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HashUtils {

  /**
   * Standard JCA Mac algorithm names for the algorithm parameter of the HMAC methods.
   */
  public static final String ALGORITHM_HMAC_MD5 = "HmacMD5";
  public static final String ALGORITHM_HMAC_SHA1 = "HmacSHA1";
  public static final String ALGORITHM_HMAC_SHA256 = "HmacSHA256";
  public static final String ALGORITHM_HMAC_SHA384 = "HmacSHA384";
  public static final String ALGORITHM_HMAC_SHA512 = "HmacSHA512";

  private HashUtils() {
    // Prevent instantiation.
  }

  // HMAC hash calculation...
  public static byte[] createHMACHash(String algorithm, byte[] secretKey, byte[] input) throws HashUtilsException {
    // Built outside the try blocks, so a null or empty key or a null algorithm throws
    // IllegalArgumentException from SecretKeySpec rather than HashUtilsException.
    SecretKeySpec key = new SecretKeySpec(secretKey, algorithm);
    Mac mac;

    try {
      // A new Mac is obtained per call and never shared, because Mac objects hold mutable state.
      mac = Mac.getInstance(algorithm);
    } catch (NoSuchAlgorithmException error) {
      throw new HashUtilsException("The given algorithm " + algorithm + " could not be found", error);
    }
    try {
      // A key rejected by the provider is wrapped like the lookup failure above, with the cause
      // kept.
      mac.init(key);
    } catch (InvalidKeyException error) {
      throw new HashUtilsException("The geerated key for " + algorithm + " is invalid", error);
    }

    // The output length is fixed by the algorithm, e.g. 32 bytes for HmacSHA256.
    return mac.doFinal(input);
  }

  public static String createHMACHashBase64String(String algorithm, byte[] secretKey, byte[] input) throws HashUtilsException {
    // Padded standard Base64, so a 32-byte HmacSHA256 result becomes a 44-character string.
    return Base64.getEncoder().encodeToString(createHMACHash(algorithm, secretKey, input));
  }

  /**
   * Each digest helper chains create, update and one terminal call; variants differ only in that
   * last call.
   */
  public static byte[] hashMD5(byte[] input) {
    return HashBuilder
        .create(HashType.MD5)
        .update(input)
        .digest();
  }

  public static String hashMD5Base64(byte[] input) {
    return HashBuilder
        .create(HashType.MD5)
        .update(input)
        .digestBase64();
  }

  public static String hashMD5Hex(byte[] input) {
    return HashBuilder
        .create(HashType.MD5)
        .update(input)
        .digestHex();
  }

  public static byte[] hashSHA1(byte[] input) {
    return HashBuilder
        .create(HashType.SHA1)
        .update(input)
        .digest();
  }

  public static byte[] hashSHA256(byte[] input) {
    return HashBuilder
        .create(HashType.SHA256)
        .update(input)
        .digest();
  }

  public static String hashSHA256Base64(byte[] input) {
    return HashBuilder
        .create(HashType.SHA256)
        .update(input)
        .digestBase64();
  }

  public static String hashSHA256Hex(byte[] input) {
    return HashBuilder
        .create(HashType.SHA256)
        .update(input)
        .digestHex();
  }

  public static byte[] hashSHA512(byte[] input) {
    return HashBuilder
        .create(HashType.SHA512)
        .update(input)
        .digest();
  }

  public static String hashSHA512Base64(byte[] input) {
    return HashBuilder
        .create(HashType.SHA512)
        .update(input)
        .digestBase64();
  }

  public static String hashSHA512Hex(byte[] input) {
    return HashBuilder
        .create(HashType.SHA512)
        .update(input)
        .digestHex();
  }
}
