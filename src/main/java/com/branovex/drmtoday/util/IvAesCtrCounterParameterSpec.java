/*
 * An IvParameterSpec whose IV bytes CryptUtils derives from an AES-CTR counter. The counter is
 * kept so callers can read it back. The no-argument constructor gets a new counter from
 * CryptUtils.
 */
package com.branovex.drmtoday.util;

import javax.crypto.spec.IvParameterSpec;

public class IvAesCtrCounterParameterSpec extends IvParameterSpec {
    private final long counter;

    public IvAesCtrCounterParameterSpec() {
        this(CryptUtils.createAesCtrCounter());
    }

    public IvAesCtrCounterParameterSpec(long counter) {
        super(CryptUtils.createIVFromAesCtrCounter(counter));
        this.counter = counter;
    }

    public long getCounter() {
        return counter;
    }
}
