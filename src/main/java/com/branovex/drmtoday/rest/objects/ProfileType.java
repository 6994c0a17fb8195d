/*
 * Lists license profile kinds, rental or purchase, with fixed numeric values. JSON names that
 * match no constant read as UNKNOWN.
 */
package com.branovex.drmtoday.rest.objects;

import com.branovex.drmtoday.util.enums.ValueEnum;
import com.fasterxml.jackson.annotation.JsonCreator;

public enum ProfileType implements ValueEnum {
    UNKNOWN(0),
    RENTAL(1),
    PURCHASE(2);

    public static final String NAME_UNKNOWN = "UNKNOWN";

    private final int value;

    ProfileType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @JsonCreator
    public static ProfileType forJson(String name) {
        try {
            // Case-sensitive exact-name match: "RENTAL" gives RENTAL, "rental" gives UNKNOWN; a
            // null name throws NullPointerException, which is not caught.
            return ProfileType.valueOf(name);
        } catch (IllegalArgumentException ignore) {
            return UNKNOWN;
        }
    }
}
