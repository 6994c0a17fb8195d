/*
 * Checks the ElastiCache facade bean from a Spring context that AwsStandInTestSupport builds
 * around a running AwsStandIn. It covers the Redis URL of each cluster, the list of all cluster
 * ids, and the exception raised for an unknown id.
 */
package com.branovex.aws.elasticache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazonaws.services.elasticache.model.CacheClusterNotFoundException;
import com.branovex.aws.AwsStandInTestSupport;
import com.branovex.aws.elasticache.api.ElasticacheFacade;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import stubs.aws.AwsStandIn;

/**
 * {@code ElasticacheFacadeImpl} as the context wires it, against the clusters of the stand-in's data file
 * (us-east-1, the region the SDK signs with for a localhost endpoint).
 */
class ElasticacheFacadeImplTest {

    @Test
    void redisUrlIsTheFirstNodesAddressAndAllClusterIdsAreListed() throws Exception {
        // Both resources close in reverse order when the block ends, so the context is closed
        // before the AwsStandIn it was built on.
        try (AwsStandIn standIn = AwsStandInTestSupport.start(false);
             GenericXmlApplicationContext context = AwsStandInTestSupport.context(standIn)) {
            final ElasticacheFacade facade = context.getBean(ElasticacheFacade.class);
            assertEquals("redis://dtprodmain-redis.k3x9qp.0001.use1.cache.amazonaws.com:6379",
                    facade.getRedisUrl("dtprodmain-redis"));
            assertEquals("redis://dtprodmain-sessions.k3x9qp.0001.use1.cache.amazonaws.com:6380",
                    facade.getRedisUrl("dtprodmain-sessions"));
            assertEquals(Arrays.asList("dtprodmain-redis", "dtprodmain-sessions"), facade.listAllCacheIds());
            // An unknown id surfaces as the SDK's CacheClusterNotFoundException, not as an empty
            // or null URL.
            assertThrows(CacheClusterNotFoundException.class, () -> facade.getRedisUrl("dtprodmain-none"));
        }
    }
}
