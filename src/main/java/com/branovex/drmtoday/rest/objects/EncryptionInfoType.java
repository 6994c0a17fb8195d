/*
 * Lists encryption info kinds with values 0 to 3. Unlike the sibling enums it declares no
 * JsonCreator, so it defines no fallback to UNKNOWN for unmatched names.
 */
package com.branovex.drmtoday.rest.objects;

import com.branovex.drmtoday.util.enums.ValueEnum;

public enum EncryptionInfoType implements ValueEnum {
    UNKNOWN(0),
    CENC(1),
    WIDEVINE(2),
    FAIRPLAY(3);

    public static final String NAME_UNKNOWN = "UNKNOWN";

    private final int value;

    EncryptionInfoType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
