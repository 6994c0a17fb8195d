/*
 * Unit tests with no AWS access. DrmTodayNamingStrategy turns a region and a resource name into a
 * Place and writes a Place back as a name prefix; buildAppMatch also extracts the app part of the
 * name. The tests on Place and AppItem pin down a split between ordering and equality: compareTo
 * ignores fields that equals still uses.
 */
package com.branovex.aws.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branovex.aws.util.AwsRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * How {@link DrmTodayNamingStrategy} reads and writes names, and how {@link Place} and {@link AppItem} order and
 * compare.
 */
class DrmTodayNamingStrategyTest {

    private static final AwsRegion REGION = AwsRegion.EU_WEST_1;
    private final DrmTodayNamingStrategy naming = new DrmTodayNamingStrategy();

    @Test
    void parsesEachEnvironmentAppOrBaseWithAndWithoutNumber() {
        // A name reads as dt, an environment code, a stack, app or base, a vpc letter, an optional
        // app number and an optional dash suffix; prod, stag and test map to the three Environment
        // values used here.
        assertEquals(Optional.of(place(Environment.PRODUCTION, "main", "a", "1")), naming.parse(REGION, "dtprodmainappa1-core"));
        assertEquals(Optional.of(place(Environment.STAGING, "main", "b", null)), naming.parse(REGION, "dtstagmainbaseb"));
        assertEquals(Optional.of(place(Environment.TEST, "qa", "c", "2")), naming.parse(REGION, "dttestqabasec2-db"));
        assertEquals(Optional.of(place(Environment.TEST, "qa", "c", null)), naming.parse(REGION, "dttestqaappc"));
        // dev is not one of the environment codes accepted, so that name gives no place; bastion,
        // which lacks the layout entirely, gives none either.
        assertEquals(Optional.empty(), naming.parse(REGION, "dtdevmainappa1-core"));
        assertEquals(Optional.empty(), naming.parse(REGION, "bastion"));

        // format writes only the prefix: dt, the environment code, stack, the given kind, vpc and
        // number, and it drops the number when it is null.
        assertEquals("dtprodmainappa1", naming.format(place(Environment.PRODUCTION, "main", "a", "1"), "app"));
        assertEquals("dtstagmainbaseb", naming.format(place(Environment.STAGING, "main", "b", null), "base"));
    }

    @Test
    void appMatchesNeedAppNumberAndName() {
        // The app is everything after the first dash, so key-server keeps its inner dash. The
        // factory receives the parsed place and the app and builds the item from them.
        final Optional<AppItem<String>> core = naming.buildAppMatch("dtstagmainappb3-key-server", REGION,
                (place, app) -> new AppItem<>("data", "dtstagmainappb3-key-server", place, app));
        assertEquals("key-server", core.get().getApp());
        assertEquals(place(Environment.STAGING, "main", "b", "3"), core.get().getPlace());
        // Each name is refused for its own reason: a base name, an app name with no number, an app
        // name with no dash suffix, and a name outside the scheme. The name is passed as the
        // assertion message so a failure shows which one it was.
        for (String name : Arrays.asList("dtstagmainbaseb3-db", "dtstagmainappb-core", "dtstagmainappb3", "sample-env")) {
            assertEquals(Optional.empty(), naming.buildAppMatch(name, REGION,
                    (place, app) -> new AppItem<>("data", name, place, app)), name);
        }
    }

    @Test
    void placesOrderByEnvironmentRegionVpcAndStackButEqualOnlyWithTheSameAppNumber() {
        final Place prodA1 = place(Environment.PRODUCTION, "main", "a", "1");
        final Place prodA2 = place(Environment.PRODUCTION, "main", "a", "2");
        // compareTo leaves the app number out, so a1 and a2 tie at 0 while equals and hashCode
        // still tell them apart; a TreeSet of Places would keep only one of the two.
        assertEquals(0, prodA1.compareTo(prodA2));
        assertNotEquals(prodA1, prodA2);
        assertEquals(prodA1, place(Environment.PRODUCTION, "main", "a", "1"));
        assertEquals(prodA1.hashCode(), place(Environment.PRODUCTION, "main", "a", "1").hashCode());

        final List<Place> places = new ArrayList<>(Arrays.asList(prodA1, place(Environment.TEST, "x", "b", null),
                new Place(AwsRegion.US_EAST_1, Environment.PRODUCTION, "main", "a", null), place(Environment.PRODUCTION, "a", "b", null),
                place(Environment.PRODUCTION, "b", "a", null)));
        Collections.sort(places);
        // The result orders TEST before PRODUCTION, then US_EAST_1 before EU_WEST_1, then vpc,
        // then stack, so b/x leads and a/b precedes a/main. The string shows vpc before stack.
        assertEquals(Arrays.asList("TEST/EU_WEST_1/b/x", "PRODUCTION/US_EAST_1/a/main", "PRODUCTION/EU_WEST_1/a/b",
                "PRODUCTION/EU_WEST_1/a/main", "PRODUCTION/EU_WEST_1/b/a"), places.stream().map(p -> p.getEnvironment()
                + "/" + p.getRegion() + "/" + p.getVpcNo() + "/" + p.getStack()).collect(Collectors.toList()));

        final Item<String> item = new Item<>("data", "dtprodmainappa1-core", prodA1);
        // A place with app number 2 does not match an item of number 1, while a place with a null
        // number does match it.
        assertFalse(prodA2.matches(item));
        assertTrue(place(Environment.PRODUCTION, "main", "a", null).matches(item));
    }

    @Test
    void appItemsOrderByPlaceThenAppNumberStackAndAppAndEqualOnlyThemselves() {
        final AppItem<String> a2Core = app("main", "a", "2", "core");
        final AppItem<String> a1Core = app("main", "a", "1", "core");
        final AppItem<String> a1Cms = app("main", "a", "1", "cms");
        final AppItem<String> b1Api = app("aaa", "b", "1", "api");
        final List<AppItem<String>> items = new ArrayList<>(Arrays.asList(b1Api, a2Core, a1Core, a1Cms));
        Collections.sort(items);
        // Place decides first, and vpc a sorts before b even though b1Api's stack aaa would come
        // first. Within vpc a the app number puts 1 before 2, and the app name puts cms before
        // core.
        assertEquals(Arrays.asList(a1Cms, a1Core, a2Core, b1Api), items);
        assertEquals(0, a1Core.compareTo(app("main", "a", "1", "core")));
        // Two AppItems built from the same values compare as 0 but are not equal; per the test
        // name, an item equals only itself.
        assertNotEquals(a1Core, app("main", "a", "1", "core"));
    }

    private static AppItem<String> app(final String stack, final String vpc, final String appNo, final String app) {
        // Every helper item is PRODUCTION in REGION with the same data and name strings, so only
        // stack, vpc, app number and app differ between items.
        return new AppItem<>("data", "name", place(Environment.PRODUCTION, stack, vpc, appNo), app);
    }

    private static Place place(final Environment environment, final String stack, final String vpc, final String appNo) {
        return new Place(REGION, environment, stack, vpc, appNo);
    }
}
