/*
 * Incremental hash: feed values through update, then read the result as bytes, hex or Base64.
 */
package com.branovex.drmtoday.util.hash;

public interface HashMethod {

    void update(byte[] in);

    void update(String in);

    void update(int in);

    void update(long in);

    byte[] digest();

    String digestHex();

    String digestBase64();
}
