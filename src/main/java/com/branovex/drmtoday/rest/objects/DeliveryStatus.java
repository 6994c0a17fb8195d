/*
 * Lists the outcomes a delivery log record can carry, each with a fixed numeric value. JSON names
 * are matched exactly, so "ok" in lower case reads as UNKNOWN.
 */
package com.branovex.drmtoday.rest.objects;

import com.branovex.drmtoday.util.enums.ValueEnum;
import com.fasterxml.jackson.annotation.JsonCreator;

public enum DeliveryStatus implements ValueEnum {
    UNKNOWN(0),
    OK(1),
    FAIL(2);

    public static final String NAME_UNKNOWN = "UNKNOWN";

    private final int value;

    DeliveryStatus(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @JsonCreator
    public static DeliveryStatus forJson(String name) {
        try {
            // Any name that matches no constant maps to UNKNOWN. A null name throws
            // NullPointerException from valueOf, outside this catch.
            return DeliveryStatus.valueOf(name);
        } catch (IllegalArgumentException ignore) {
            return UNKNOWN;
        }
    }
}
