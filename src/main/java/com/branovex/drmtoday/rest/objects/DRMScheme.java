/*
 * Enumerates DRM systems, each with a short log name, a numeric value, a display name and two
 * flags. The meta flag marks the placeholder entries UNKNOWN, DEFAULT and TEST, and the static
 * NON_META and META sets split all constants by that flag. JSON input maps to a constant by its
 * exact name, and any unmatched name becomes UNKNOWN.
 */
package com.branovex.drmtoday.rest.objects;

import com.branovex.drmtoday.util.enums.ValueEnum;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public enum DRMScheme implements ValueEnum {
    UNKNOWN("unknown", 0, true, false, "Unknown"),
    DEFAULT("default", 1, true, false, "Default"),
    TEST("test", 2, true, false, "Test"),
    PLAYREADY("pr", 3, false, true, "Microsoft PlayReady"),
    WIDEVINE_CLASSIC("wvc", 4, false, false, "Google Widevine Classic"),
    WIDEVINE_MODULAR("wvm", 5, false, true, "Google Widevine Modular"),
    ADOBEACCESS_CLASSIC("aac", 6, false,  true,  "Adobe Access Classic"),
    ADOBEACCESS("aa", 7, false,  true,  "Adobe Access"),
    OMADRM("om", 8, false,  true,  "OMA DRM"),
    MARLIN("ma", 9, false, false,  "MDC Marlin"),
    FAIRPLAY("fp", 10, false, false, "Apple FairPlay");

    /**
     * Compile-time copies of name() for most constants; TEST has no such constant.
     */
    public static final String NAME_UNKNOWN = "UNKNOWN";
    public static final String NAME_DEFAULT = "DEFAULT";
    public static final String NAME_PLAYREADY = "PLAYREADY";
    public static final String NAME_WIDEVINE_CLASSIC = "WIDEVINE_CLASSIC";
    public static final String NAME_WIDEVINE_MODULAR = "WIDEVINE_MODULAR";
    public static final String NAME_ADOBEACCESS_CLASSIC = "ADOBEACCESS_CLASSIC";
    public static final String NAME_ADOBEACCESS = "ADOBEACCESS";
    public static final String NAME_OMADRM = "OMADRM";
    public static final String NAME_MARLIN = "MARLIN";
    public static final String NAME_FAIRPLAY = "FAIRPLAY";

    private final String logName;
    /**
     * Runs 0 to 10 in declaration order, so for now it equals ordinal(); reordering the constants
     * would break that match.
     */
    private final int value;
    private final boolean meta;
    /**
     * True only for PLAYREADY, WIDEVINE_MODULAR, ADOBEACCESS_CLASSIC, ADOBEACCESS and OMADRM;
     * false for every meta entry and for WIDEVINE_CLASSIC, MARLIN and FAIRPLAY.
     */
    private final boolean cenc;
    private final String humanReadableName;

    DRMScheme(String logName, int value, boolean meta, boolean cenc, String humanReadableName) {
        this.logName = logName;
        this.value = value;
        this.meta = meta;
        this.cenc = cenc;
        this.humanReadableName = humanReadableName;
    }

    public String getLogName() {
        return logName;
    }

    public int getValue() {
        return value;
    }

    public boolean isMeta() {
        return meta;
    }

    public boolean isCenc() {
        return cenc;
    }

    public String getHumanReadableName() {
        return humanReadableName;
    }

    @JsonCreator
    public static DRMScheme forJson(String name) {
        try {
            // valueOf is case-sensitive and matches the constant name, not logName. "PLAYREADY"
            // gives PLAYREADY, while "pr" or "playready" gives UNKNOWN. A null name makes valueOf
            // throw NullPointerException, which this catch does not handle.
            return DRMScheme.valueOf(name);
        } catch (IllegalArgumentException ignore) {
            return UNKNOWN;
        }
    }

    /**
     * Static fields initialize after the enum constants, so values() is complete here. NON_META
     * holds the eight schemes from PLAYREADY to FAIRPLAY, and META holds the three from UNKNOWN to
     * TEST.
     */
    public static final Set<DRMScheme> NON_META = createEnumSet(scheme -> !scheme.meta);
    public static final Set<DRMScheme> META = createEnumSet(scheme -> scheme.meta);

    private static Set<DRMScheme> createEnumSet(Predicate<DRMScheme> predicate) {
        // Collects into an EnumSet, which iterates in declaration order, then wraps it as
        // unmodifiable so the shared static sets cannot be altered by callers.
        return Collections.unmodifiableSet(Arrays.stream(values()).filter(predicate)
                .collect(Collectors.toCollection(() -> EnumSet.noneOf(DRMScheme.class))));
    }
}
