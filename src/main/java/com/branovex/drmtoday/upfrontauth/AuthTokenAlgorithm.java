package com.branovex.drmtoday.upfrontauth;

/**
 * This is an enumeration of the algorithms which can be used for signing a JWT.
 *
 */
public enum AuthTokenAlgorithm {

    /**
     * HMAC using SHA-256.
     */
    HS256(32),

    /**
     * HMAC using SHA-384.
     */
    HS384(48),

    /**
     * HMAC using SHA-512.
     */
    HS512(64);

    /**
     * Required secret size in bytes, equal to the hash output: 32 for SHA-256, 48 for SHA-384, 64
     * for SHA-512.
     */
    public final int sharedSecretLength;

    AuthTokenAlgorithm(int sharedSecretLength) {
        this.sharedSecretLength = sharedSecretLength;
    }

    /**
     * Returns the {@link AuthTokenAlgorithm} which has the given shared secret length.
     *
     * @param sharedSecretLength the length which should be searched for
     * @return The {@link AuthTokenAlgorithm} which has the given shared secret length if any, else null.
     */
    public static AuthTokenAlgorithm fromLength(int sharedSecretLength) {
        // The three lengths differ, so at most one constant matches; any other length, such as 16,
        // gives null.
        for (AuthTokenAlgorithm authTokenAlgorithm : values()) {
            if (sharedSecretLength == authTokenAlgorithm.sharedSecretLength) {
                return authTokenAlgorithm;
            }
        }
        return null;
    }
}
