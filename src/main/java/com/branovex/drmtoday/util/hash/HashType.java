/*
 * Names the supported digest algorithms and creates fresh MessageDigest and HashMethod instances
 * for them. When the class loads, a static block requests each algorithm once and logs the
 * provider found. If any algorithm is unavailable, the NoSuchAlgorithmRuntimeException escapes
 * class initialization and the enum cannot be used.
 */
package com.branovex.drmtoday.util.hash;

import com.branovex.drmtoday.util.hash.exception.NoSuchAlgorithmRuntimeException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum HashType {
    MD5("MD5"),
    SHA1("SHA-1"),
    SHA256("SHA-256"),
    SHA512("SHA-512"),
    ;

    private static final Logger LOGGER = LoggerFactory.getLogger(HashType.class);
    /**
     * The standard algorithm name passed to MessageDigest.getInstance.
     */
    public final String digestMethod;

    HashType(String digestMethod) {
        this.digestMethod = digestMethod;
    }

    public String getDigestMethod() {
        return digestMethod;
    }

    public MessageDigest getMessageDigest() {
        try {
            // Each call returns a new digest object, so instances are not shared between callers.
            return MessageDigest.getInstance(getDigestMethod());
        } catch (NoSuchAlgorithmException e) {
            throw new NoSuchAlgorithmRuntimeException(e);
        }
    }

    public HashMethod getHashMethod() {
        return new HashMethodImpl(getMessageDigest());
    }

    private static void testMessageDigests() {
        LOGGER.debug("::HashType: Validating existence of hash types");
        for (HashType hashType : HashType.values()) {
            String digestMethod = hashType.getDigestMethod();
            LOGGER.info("::HashType: Validating existence of hash type {}", digestMethod);
            MessageDigest messageDigest = hashType.getMessageDigest();
            LOGGER.info("::HashType: Validating existence of hash type {} done, found: {}",
                    digestMethod,
                    messageDigest.toString().trim());
        }
    }

    static {
        // Runs after the constants and LOGGER are initialized, because they are declared earlier
        // in the class.
        testMessageDigests();
    }
}
