/*
 * Holds a fixed table of approximate ping times in milliseconds between nine AWS regions and,
 * derived from it, each region's list of regions ordered from nearest to farthest. Both maps are
 * built once at class load and wrapped unmodifiable at every level. The table is not symmetric, so
 * argument order matters to getPingDistance: US_EAST_1 to US_WEST_2 gives 70, the reverse gives
 * 68. AwsRegion.UNKNOWN has no row or column.
 */
package com.branovex.aws.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides a static map to get the ping distance between two regions.
 *
 */
@SuppressWarnings("MagicNumber")
public final class AwsPingDistance {

    /**
     * Map with the values for the distances between Regions.
     * The map is indexed by source region and then the ping value to the destination region.
     */
    public static final Map<AwsRegion, Map<AwsRegion, Integer>> REGION_DISTANCE = initRegionDistanceMap();

    /**
     * Map with a list of all {@link com.branovex.aws.util.AwsRegion}s sorted by
     * their distance to a {@link com.branovex.aws.util.AwsRegion}.
     */
    public static final Map<AwsRegion, List<AwsRegion>> REGION_SORTED_BY_DISTANCE = initRegionsSortedByDistance();

    /**
     * Builds one row per source region. Each row must list all nine destinations, or
     * getPingDistance fails for the missing pair. A region's distance to itself is 1, below every
     * other entry, so each region sorts first in its own list.
     */
    @SuppressWarnings("OverlyLongMethod")
    private static Map<AwsRegion, Map<AwsRegion, Integer>> initRegionDistanceMap() {
        // EnumMap keeps keys in enum declaration order, which the sorted lists rely on to settle
        // ties.
        Map<AwsRegion, Map<AwsRegion, Integer>> regionDistance = new EnumMap<>(AwsRegion.class);

        // Maps each destination to the approximate ping in milliseconds from US_EAST_1.
        Map<AwsRegion, Integer> usEast1 = new EnumMap<>(AwsRegion.class);
        usEast1.put(AwsRegion.US_EAST_1, 1);
        usEast1.put(AwsRegion.US_WEST_2, 70);
        usEast1.put(AwsRegion.US_WEST_1, 84);
        usEast1.put(AwsRegion.EU_WEST_1, 76);
        usEast1.put(AwsRegion.EU_CENTRAL_1, 90);
        usEast1.put(AwsRegion.SA_EAST_1, 123);
        usEast1.put(AwsRegion.AP_NORTHEAST_1, 172);
        usEast1.put(AwsRegion.AP_SOUTHEAST_2, 219);
        usEast1.put(AwsRegion.AP_SOUTHEAST_1, 233);

        Map<AwsRegion, Integer> usWest2 = new EnumMap<>(AwsRegion.class);
        usWest2.put(AwsRegion.US_EAST_1, 68);
        usWest2.put(AwsRegion.US_WEST_2, 1);
        usWest2.put(AwsRegion.US_WEST_1, 20);
        usWest2.put(AwsRegion.EU_WEST_1, 159);
        usWest2.put(AwsRegion.EU_CENTRAL_1, 158);
        usWest2.put(AwsRegion.SA_EAST_1, 180);
        usWest2.put(AwsRegion.AP_NORTHEAST_1, 104);
        usWest2.put(AwsRegion.AP_SOUTHEAST_2, 176);
        usWest2.put(AwsRegion.AP_SOUTHEAST_1, 166);

        Map<AwsRegion, Integer> usWest1 = new EnumMap<>(AwsRegion.class);
        usWest1.put(AwsRegion.US_EAST_1, 82);
        usWest1.put(AwsRegion.US_WEST_2, 20);
        usWest1.put(AwsRegion.US_WEST_1, 1);
        usWest1.put(AwsRegion.EU_WEST_1, 170);
        usWest1.put(AwsRegion.EU_CENTRAL_1, 172);
        usWest1.put(AwsRegion.SA_EAST_1, 202);
        usWest1.put(AwsRegion.AP_NORTHEAST_1, 106);
        usWest1.put(AwsRegion.AP_SOUTHEAST_2, 158);
        usWest1.put(AwsRegion.AP_SOUTHEAST_1, 178);

        Map<AwsRegion, Integer> euWest1 = new EnumMap<>(AwsRegion.class);
        euWest1.put(AwsRegion.US_EAST_1, 81);
        euWest1.put(AwsRegion.US_WEST_2, 157);
        euWest1.put(AwsRegion.US_WEST_1, 172);
        euWest1.put(AwsRegion.EU_WEST_1, 1);
        euWest1.put(AwsRegion.EU_CENTRAL_1, 22);
        euWest1.put(AwsRegion.SA_EAST_1, 193);
        euWest1.put(AwsRegion.AP_NORTHEAST_1, 283);
        euWest1.put(AwsRegion.AP_SOUTHEAST_2, 308);
        euWest1.put(AwsRegion.AP_SOUTHEAST_1, 349);

        Map<AwsRegion, Integer> euCentral1 = new EnumMap<>(AwsRegion.class);
        euCentral1.put(AwsRegion.US_EAST_1, 90);
        euCentral1.put(AwsRegion.US_WEST_2, 159);
        euCentral1.put(AwsRegion.US_WEST_1, 169);
        euCentral1.put(AwsRegion.EU_WEST_1, 22);
        euCentral1.put(AwsRegion.EU_CENTRAL_1, 1);
        euCentral1.put(AwsRegion.SA_EAST_1, 217);
        euCentral1.put(AwsRegion.AP_NORTHEAST_1, 274);
        euCentral1.put(AwsRegion.AP_SOUTHEAST_2, 297);
        euCentral1.put(AwsRegion.AP_SOUTHEAST_1, 358);

        Map<AwsRegion, Integer> saEast1 = new EnumMap<>(AwsRegion.class);
        saEast1.put(AwsRegion.US_EAST_1, 123);
        saEast1.put(AwsRegion.US_WEST_2, 180);
        saEast1.put(AwsRegion.US_WEST_1, 202);
        saEast1.put(AwsRegion.EU_WEST_1, 192);
        saEast1.put(AwsRegion.EU_CENTRAL_1, 217);
        saEast1.put(AwsRegion.SA_EAST_1, 1);
        saEast1.put(AwsRegion.AP_NORTHEAST_1, 288);
        saEast1.put(AwsRegion.AP_SOUTHEAST_2, 314);
        saEast1.put(AwsRegion.AP_SOUTHEAST_1, 353);

        // US_WEST_2 and AP_SOUTHEAST_2 both sit at 104 in this row; initRegionsSortedByDistance
        // settles the tie.
        Map<AwsRegion, Integer> apNortheast1 = new EnumMap<>(AwsRegion.class);
        apNortheast1.put(AwsRegion.US_EAST_1, 172);
        apNortheast1.put(AwsRegion.US_WEST_2, 104);
        apNortheast1.put(AwsRegion.US_WEST_1, 106);
        apNortheast1.put(AwsRegion.EU_WEST_1, 277);
        apNortheast1.put(AwsRegion.EU_CENTRAL_1, 272);
        apNortheast1.put(AwsRegion.SA_EAST_1, 287);
        apNortheast1.put(AwsRegion.AP_NORTHEAST_1, 1);
        apNortheast1.put(AwsRegion.AP_SOUTHEAST_2, 104);
        apNortheast1.put(AwsRegion.AP_SOUTHEAST_1, 74);

        Map<AwsRegion, Integer> apSoutheast2 = new EnumMap<>(AwsRegion.class);
        // Another asymmetric pair: this row gives 239 to US_EAST_1, while the US_EAST_1 row gives
        // 219 back.
        apSoutheast2.put(AwsRegion.US_EAST_1, 239);
        apSoutheast2.put(AwsRegion.US_WEST_2, 177);
        apSoutheast2.put(AwsRegion.US_WEST_1, 158);
        apSoutheast2.put(AwsRegion.EU_WEST_1, 309);
        apSoutheast2.put(AwsRegion.EU_CENTRAL_1, 298);
        apSoutheast2.put(AwsRegion.SA_EAST_1, 314);
        apSoutheast2.put(AwsRegion.AP_NORTHEAST_1, 104);
        apSoutheast2.put(AwsRegion.AP_SOUTHEAST_2, 1);
        apSoutheast2.put(AwsRegion.AP_SOUTHEAST_1, 175);

        Map<AwsRegion, Integer> apSoutheast1 = new EnumMap<>(AwsRegion.class);
        apSoutheast1.put(AwsRegion.US_EAST_1, 233);
        apSoutheast1.put(AwsRegion.US_WEST_2, 166);
        apSoutheast1.put(AwsRegion.US_WEST_1, 178);
        apSoutheast1.put(AwsRegion.EU_WEST_1, 348);
        apSoutheast1.put(AwsRegion.EU_CENTRAL_1, 360);
        apSoutheast1.put(AwsRegion.SA_EAST_1, 352);
        apSoutheast1.put(AwsRegion.AP_NORTHEAST_1, 74);
        apSoutheast1.put(AwsRegion.AP_SOUTHEAST_2, 175);
        apSoutheast1.put(AwsRegion.AP_SOUTHEAST_1, 1);

        // Inner rows are wrapped before they are stored, so callers can change neither level of
        // the map.
        regionDistance.put(AwsRegion.US_EAST_1, Collections.unmodifiableMap(usEast1));
        regionDistance.put(AwsRegion.US_WEST_2, Collections.unmodifiableMap(usWest2));
        regionDistance.put(AwsRegion.US_WEST_1, Collections.unmodifiableMap(usWest1));
        regionDistance.put(AwsRegion.EU_WEST_1, Collections.unmodifiableMap(euWest1));
        regionDistance.put(AwsRegion.EU_CENTRAL_1, Collections.unmodifiableMap(euCentral1));
        regionDistance.put(AwsRegion.SA_EAST_1, Collections.unmodifiableMap(saEast1));
        regionDistance.put(AwsRegion.AP_NORTHEAST_1, Collections.unmodifiableMap(apNortheast1));
        regionDistance.put(AwsRegion.AP_SOUTHEAST_2, Collections.unmodifiableMap(apSoutheast2));
        regionDistance.put(AwsRegion.AP_SOUTHEAST_1, Collections.unmodifiableMap(apSoutheast1));

        return Collections.unmodifiableMap(regionDistance);
    }

    /**
     * Must run after REGION_DISTANCE is assigned. Static fields initialise in textual order, so
     * declaring REGION_SORTED_BY_DISTANCE first would make this loop read null and fail class
     * loading. Each destination list is sorted ascending by that row's ping value.
     */
    private static Map<AwsRegion, List<AwsRegion>> initRegionsSortedByDistance() {
        Map<AwsRegion, List<AwsRegion>> regionsSortedByDistanceMap = new EnumMap<>(AwsRegion.class);
        for (Map.Entry<AwsRegion, Map<AwsRegion, Integer>> regionDistanceEntry : REGION_DISTANCE.entrySet()) {
            AwsRegion sourceRegion = regionDistanceEntry.getKey();
            Map<AwsRegion, Integer> targetRegions = regionDistanceEntry.getValue();

            List<AwsRegion> targetRegionsList = new ArrayList<>(targetRegions.keySet());

            // Collections.sort is stable and the EnumMap key set iterates in enum declaration
            // order, so equal pings keep that order. For AP_NORTHEAST_1 the list is AP_NORTHEAST_1
            // (1), AP_SOUTHEAST_1 (74), US_WEST_2 (104), AP_SOUTHEAST_2 (104), US_WEST_1 (106),
            // US_EAST_1 (172), EU_CENTRAL_1 (272), EU_WEST_1 (277), SA_EAST_1 (287).
            Collections.sort(targetRegionsList, (o1, o2) -> targetRegions.get(o1).compareTo(targetRegions.get(o2)));

            regionsSortedByDistanceMap.put(sourceRegion, Collections.unmodifiableList(targetRegionsList));
        }

        return Collections.unmodifiableMap(regionsSortedByDistanceMap);
    }

    /**
     * Hide Utility classes constructor
     */
    private AwsPingDistance() {

    }

    /**
     * @param sourceRegion
     * @param destinationRegion
     * @return an approximate ping distance value in milliseconds from source region to destination region.
     */
    public static int getPingDistance(final AwsRegion sourceRegion, final AwsRegion destinationRegion) {
        // Both lookups must succeed. An UNKNOWN source makes the first get return null, and an
        // unlisted destination leaves a null Integer to unbox; either way a NullPointerException
        // results.
        return REGION_DISTANCE.get(sourceRegion).get(destinationRegion);
    }

    /**
     *
     * @param sourceRegion
     * @return a sorted list of {@link AwsRegion}s according to their distance to the source region.
     */
    public static List<AwsRegion> getRegionsSortedByPingDistance(final AwsRegion sourceRegion) {
        // Returns the shared unmodifiable list, or null for a region without a row, such as
        // UNKNOWN.
        return REGION_SORTED_BY_DISTANCE.get(sourceRegion);
    }
}
