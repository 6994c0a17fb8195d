/*
 * Lists the delivery kinds a log record can carry, trigger or license, each with a fixed numeric
 * value.
 */
package com.branovex.drmtoday.rest.objects;

import com.branovex.drmtoday.util.enums.ValueEnum;
import com.fasterxml.jackson.annotation.JsonCreator;

public enum DeliveryType implements ValueEnum {
    UNKNOWN(0),
    TRIGGER(1),
    LICENSE(2);

    public static final String NAME_UNKNOWN = "UNKNOWN";

    private final int value;

    DeliveryType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @JsonCreator
    public static DeliveryType forJson(String name) {
        try {
            // Case-sensitive exact-name match: "LICENSE" gives LICENSE, "license" gives UNKNOWN; a
            // null name throws NullPointerException, which is not caught.
            return DeliveryType.valueOf(name);
        } catch (IllegalArgumentException ignore) {
            return UNKNOWN;
        }
    }
}
