/*
 * Lets callers get and set a javax.crypto SecretKey without knowing the holder's type.
 */
package com.branovex.drmtoday.rest.util;

import javax.crypto.SecretKey;

public interface SecretKeyHolder {

    SecretKey getSecretKey();

    void setSecretKey(SecretKey key);

}
