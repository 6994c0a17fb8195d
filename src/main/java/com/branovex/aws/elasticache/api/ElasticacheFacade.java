package com.branovex.aws.elasticache.api;

import java.util.List;

/**
 * Read-only lookups of ElastiCache clusters by identifier.
 */
public interface ElasticacheFacade {

    /**
     * Retrieve redis connection string of Elasticache
     *
     * @param elasticacheId cluster identifier
     * @return redis connection string
     */
    String getRedisUrl(String elasticacheId);

    /**
     * @return cluster identifiers of all clusters in the current region.
     */
    List<String> listAllCacheIds();
}
