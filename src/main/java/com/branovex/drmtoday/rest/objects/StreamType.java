/*
 * Lists stream content kinds, combined video and audio, video only, or audio only, each with a
 * fixed numeric value. JSON names that match no constant read as UNKNOWN.
 */
package com.branovex.drmtoday.rest.objects;

import com.branovex.drmtoday.util.enums.ValueEnum;
import com.fasterxml.jackson.annotation.JsonCreator;

public enum StreamType implements ValueEnum {
    UNKNOWN(0),
    VIDEO_AUDIO(1),
    VIDEO(2),
    AUDIO(3);

    public static final String NAME_UNKNOWN = "UNKNOWN";

    private final int value;

    StreamType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @JsonCreator
    public static StreamType forJson(String name) {
        try {
            // Case-sensitive exact-name match: "VIDEO_AUDIO" gives VIDEO_AUDIO, "video" gives
            // UNKNOWN; a null name throws NullPointerException, which is not caught.
            return StreamType.valueOf(name);
        } catch (IllegalArgumentException ignore) {
            return UNKNOWN;
        }
    }
}
