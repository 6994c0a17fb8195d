/*
 * Each builder owns one HashMethod, created from the given HashType. Every update feeds the input
 * into it and returns that same HashMethod, so callers keep updating or call a digest method on it
 * directly.
 */
package com.branovex.drmtoday.util.hash;

public class HashBuilder {
    private final HashMethod hashMethod;

    public static HashBuilder create(HashType hashType) {
        return new HashBuilder(hashType);
    }

    public HashBuilder(HashType hashType) {
        this.hashMethod = hashType.getHashMethod();
    }

    public HashMethod update(byte[] in) {
        hashMethod.update(in);
        return hashMethod;
    }

    public HashMethod update(String in) {
        hashMethod.update(in);
        return hashMethod;
    }

    public HashMethod update(int in) {
        hashMethod.update(in);
        return hashMethod;
    }

    public HashMethod update(long in) {
        hashMethod.update(in);
        return hashMethod;
    }
}
