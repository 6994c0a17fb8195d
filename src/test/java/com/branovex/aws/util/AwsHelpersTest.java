/*
 * Checks the AWS helpers: endpoint host names built from a service's endpoint prefix and a
 * region's id, the ping distances between regions and the region order derived from them, and
 * region lookup by id or by constant name. The host-name test also starts an AwsStandIn and loads
 * a Spring XML context for it, so that the cloudWatchEndpoint bean is checked as the context
 * builds it.
 */
package com.branovex.aws.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.branovex.aws.AwsStandInTestSupport;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import stubs.aws.AwsStandIn;

/**
 * The AWS helpers: endpoint host names (also as the factory bean in the context makes them), ping distances and
 * region lookups.
 */
class AwsHelpersTest {

    @Test
    void endpointHostNamesUseEachServicesEndpointPrefix() throws Exception {
        // The host name is prefix, region id and amazonaws.com joined by dots; the simpledb case
        // shows the prefix ("sdb") need not match the enum constant's name.
        assertEquals("elasticache.us-east-1.amazonaws.com",
                AwsEndpointUtils.createEndpointHostname(AwsService.elasticache, AwsRegion.US_EAST_1));
        assertEquals("sdb.sa-east-1.amazonaws.com", AwsEndpointUtils.createEndpointHostname(AwsService.simpledb, AwsRegion.SA_EAST_1));
        try (AwsStandIn standIn = AwsStandInTestSupport.start(false);
             GenericXmlApplicationContext context = AwsStandInTestSupport.context(standIn)) {
            assertEquals("monitoring.eu-west-1.amazonaws.com", context.getBean("cloudWatchEndpoint", String.class));
        }
    }

    @Test
    void pingDistancesAndRegionsSortedByThem() {
        // Distances are directional: EU_WEST_1 to US_EAST_1 is 81 but the reverse is 76, so
        // argument order matters.
        assertEquals(81, AwsPingDistance.getPingDistance(AwsRegion.EU_WEST_1, AwsRegion.US_EAST_1));
        assertEquals(76, AwsPingDistance.getPingDistance(AwsRegion.US_EAST_1, AwsRegion.EU_WEST_1));
        // The list from EU_WEST_1 starts with EU_WEST_1 itself and holds nine regions, the same
        // count as NON_META, with UNKNOWN left out.
        assertEquals(Arrays.asList(AwsRegion.EU_WEST_1, AwsRegion.EU_CENTRAL_1, AwsRegion.US_EAST_1, AwsRegion.US_WEST_2,
                AwsRegion.US_WEST_1, AwsRegion.SA_EAST_1, AwsRegion.AP_NORTHEAST_1, AwsRegion.AP_SOUTHEAST_2,
                AwsRegion.AP_SOUTHEAST_1), AwsPingDistance.getRegionsSortedByPingDistance(AwsRegion.EU_WEST_1));
    }

    @Test
    void regionsAreFoundByIdAndByJsonName() {
        assertEquals(AwsRegion.AP_SOUTHEAST_2, AwsRegion.forRegionId("ap-southeast-2"));
        // An unknown id throws IllegalStateException instead of returning UNKNOWN.
        assertThrows(IllegalStateException.class, () -> AwsRegion.forRegionId("mars-north-1"));
        // forJson matches the constant name, not the region id; the id form "eu-central-1" falls
        // back to UNKNOWN without throwing.
        assertEquals(AwsRegion.EU_CENTRAL_1, AwsRegion.forJson("EU_CENTRAL_1"));
        assertEquals(AwsRegion.UNKNOWN, AwsRegion.forJson("eu-central-1"));
        assertEquals(9, AwsRegion.NON_META.size());
        assertFalse(AwsRegion.NON_META.contains(AwsRegion.UNKNOWN));
    }
}
