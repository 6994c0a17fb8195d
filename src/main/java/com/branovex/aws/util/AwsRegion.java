package com.branovex.aws.util;

import com.amazonaws.regions.Regions;
import com.branovex.drmtoday.util.enums.ValueEnum;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * List of AWS Regions
 */
public enum AwsRegion implements ValueEnum {

    /**
     * UNKNOWN is the only META region, has no SDK region, and is the fallback of forJson.
     */
    UNKNOWN(0, null, "unknown", "Unknown"),

    US_EAST_1(1, Regions.US_EAST_1, "us-east-1", "US East (N. Virginia)"),

    US_WEST_1(2, Regions.US_WEST_1, "us-west-1", "US West (N. California)"),

    US_WEST_2(3, Regions.US_WEST_2, "us-west-2", "US West (Oregon)"),

    EU_WEST_1(4, Regions.EU_WEST_1, "eu-west-1", "EU (Ireland)"),

    EU_CENTRAL_1(5, Regions.EU_CENTRAL_1, "eu-central-1", "EU (Frankfurt)"),

    AP_NORTHEAST_1(6, Regions.AP_NORTHEAST_1, "ap-northeast-1", "Asia Pacific (Tokyo)"),

    AP_SOUTHEAST_1(7, Regions.AP_SOUTHEAST_1, "ap-southeast-1", "Asia Pacific (Singapore)"),

    AP_SOUTHEAST_2(8, Regions.AP_SOUTHEAST_2, "ap-southeast-2", "Asia Pacific (Sydney)"),

    SA_EAST_1(9, Regions.SA_EAST_1, "sa-east-1", "South America (Sao Paulo)");

    /**
     * This set of regions are the actual AWS regions, without the META Regions
     *
     * @see #META
     */
    public static final Set<AwsRegion> NON_META;

    /**
     * These regions are not actual AWS regions, but instead only META region values and are not allowed to be used as regionIds.
     */
    public static final Set<AwsRegion> META;

    /**
     * Equals UNKNOWN's enum name, which forJson matches, not its regionId "unknown".
     */
    public static final String NAME_UNKNOWN = "UNKNOWN";

    static {
        // Runs after all constants are created, so values() is complete here.
        NON_META = createEnumSet(region -> region != UNKNOWN);
        META = createEnumSet(region -> region == UNKNOWN);
    }

    private static Set<AwsRegion> createEnumSet(Predicate<AwsRegion> predicate) {
        return Collections.unmodifiableSet(Arrays.stream(AwsRegion.values()).filter(predicate).collect(Collectors.toCollection(() -> EnumSet.noneOf(AwsRegion.class))));
    }


    private final int value;

    private final Regions sdkRegion;

    private final String regionId;

    private final String regionName;

    AwsRegion(int value, Regions sdkRegion, String regionId, String regionName) {
        this.value = value;
        this.sdkRegion = sdkRegion;
        this.regionId = regionId;
        this.regionName = regionName;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * @return nullable AWS SDK Equivalent
     */
    public Regions getSdkRegion() {
        return sdkRegion;
    }

    public String getRegionId() {
        return regionId;
    }


    public String getRegionName() {
        return regionName;
    }

    /**
     * This method tries to find an {@link AwsRegion} using its {@link AwsRegion#getRegionId()}
     *
     * @param regionId such as us-east-1
     * @return {@link AwsRegion} with the corresponding id
     */
    public static AwsRegion forRegionId(String regionId) {
        // Matching is exact and case-sensitive, and "unknown" returns UNKNOWN. A null id matches
        // nothing and throws IllegalStateException.
        for (AwsRegion awsRegion : AwsRegion.values()) {
            if (awsRegion.getRegionId().equals(regionId)) {
                return awsRegion;
            }
        }

        throw new IllegalStateException("RegionId " + regionId + " does not exist");
    }

    /**
     * Return an AwsRegion for a JSON value. This tries to match the enum names. If no name matches, the default "UNKNOWN" is returned
     * */
    @JsonCreator
    public static AwsRegion forJson(String name) {
        try{
            // Matches constant names such as "EU_WEST_1", not ids such as "eu-west-1". A null name
            // makes valueOf throw NullPointerException, which is not caught here.
            return valueOf(name);
        }catch (IllegalArgumentException ignore){
            return AwsRegion.UNKNOWN;
        }
    }


}
