/*
 * Adapts a MessageDigest to HashMethod, converting strings, ints and longs to bytes before
 * hashing. It is single-use: the first digest call marks it finished, and after that any update or
 * digest throws IllegalStateException.
 */
package com.branovex.drmtoday.util.hash;

import com.branovex.drmtoday.util.KeyUtils;
import com.branovex.drmtoday.util.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Base64;

class HashMethodImpl implements HashMethod {
    private final MessageDigest md;
    /**
     * Set by digest and never reset. MessageDigest.digest resets the underlying digest, so this
     * flag is what stops the instance from being reused.
     */
    private boolean alreadyDigested;

    protected HashMethodImpl(MessageDigest md) {
        this.md = md;
        this.alreadyDigested = false;
    }

    @Override
    public final void update(byte[] in) {
        validateNotDigested();
        this.md.update(in);
    }

    @Override
    public void update(String in) {
        try {
            // Strings are hashed as their UTF-8 bytes; a null string throws NullPointerException
            // here.
            update(in.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("Could not convert UTF-8 string to byte array!", e);
        }
    }

    @Override
    public void update(int in) {
        update(Utils.intToByteArray(in));
    }

    @Override
    public void update(long in) {
        update(Utils.longToByteArray(in));
    }

    @Override
    public final byte[] digest() {
        validateNotDigested();
        alreadyDigested = true;
        return this.md.digest();
    }

    @Override
    public String digestHex() {
        // Both encoded forms go through digest, so they also use up the instance.
        return KeyUtils.byteArrayToHexString(digest());
    }

    @Override
    public String digestBase64() {
        return Base64.getEncoder().encodeToString(digest());
    }

    private void validateNotDigested() {
        if (alreadyDigested) {
            throw new IllegalStateException("Hash has already been digested, no more updates possible!");
        }
    }
}
