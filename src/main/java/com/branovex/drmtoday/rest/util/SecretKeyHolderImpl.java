/*
 * Stores the SecretKey reference as given, with no conversion; null can be set and is returned as
 * is.
 */
package com.branovex.drmtoday.rest.util;

import javax.crypto.SecretKey;

public class SecretKeyHolderImpl implements SecretKeyHolder {

    private SecretKey secretKey;

    @Override
    public SecretKey getSecretKey() {
        return secretKey;
    }

    @Override
    public void setSecretKey(SecretKey key) {
        this.secretKey  = key;
    }
}
