/*
 * Lists the channels through which content is ingested, each with a sparse numeric value. JSON
 * names that match no constant read as UNKNOWN.
 */
package com.branovex.drmtoday.rest.objects;

import com.branovex.drmtoday.util.enums.ValueEnum;
import com.fasterxml.jackson.annotation.JsonCreator;

public enum IngestChannel implements ValueEnum {
    /**
     * Values are grouped by family in thousands, with variants in the hundreds (CLI 3000, CLI_TEST
     * 3100, CLI_NAGIOS 3200) and the last three spaced by ten from 8010. They do not equal
     * ordinal(), so getValue() must be used wherever the number is stored.
     */
    UNKNOWN(0),
    TEST(1000),
    LEGACY(1100),
    API(2000),
    CLI(3000),
    CLI_TEST(3100),
    CLI_NAGIOS(3200),
    FRONTEND(4000),
    PACKAGER(5000),
    PACKAGER_CLOUD(5100),
    PACKAGER_DASHENCRYPTER(6000),
    ENVIVIO(8010),
    HARMONIC(8020),
    WOWZA(8030);

    public static final String NAME_API = "API";
    public static final String NAME_UNKNOWN = "UNKNOWN";
    
    private final int value;

    IngestChannel(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @JsonCreator
    public static IngestChannel forJson(String name) {
        try {
            // Matches the exact constant name, so "API" gives API and "api" gives UNKNOWN. A null
            // name throws NullPointerException from valueOf, outside this catch.
            return IngestChannel.valueOf(name);
        } catch (IllegalArgumentException ignore) {
            return UNKNOWN;
        }
    }
}
