/*
 * Looks up ElastiCache clusters through the AWS SDK. Spring sets the credentials and endpoint,
 * then afterPropertiesSet builds the single client that both lookups share, so neither lookup
 * works before it has run. getRedisUrl describes one cluster with node info and turns its first
 * node into a redis URL. listAllCacheIds pages through every cluster description and keeps only
 * the identifiers.
 */
package com.branovex.aws.elasticache.impl;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.elasticache.AmazonElastiCacheClient;
import com.amazonaws.services.elasticache.model.CacheCluster;
import com.amazonaws.services.elasticache.model.CacheNode;
import com.amazonaws.services.elasticache.model.DescribeCacheClustersRequest;
import com.amazonaws.services.elasticache.model.DescribeCacheClustersResult;
import com.amazonaws.services.elasticache.model.Endpoint;
import com.branovex.aws.elasticache.api.ElasticacheFacade;
import com.branovex.drmtoday.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;

/**
 * Implementation of {@code ElasticacheFacade} using AWS SDK.
 */
public class ElasticacheFacadeImpl implements ElasticacheFacade, InitializingBean {
    private static final Logger LOGGER = LoggerFactory.getLogger(ElasticacheFacadeImpl.class);

    /**
     * Created only in afterPropertiesSet and null until then.
     */
    private AmazonElastiCacheClient amazonElastiCacheClient;
    private String endpoint;
    private AWSCredentials awsCredentials;

    @Required
    public void setAwsCredentials(AWSCredentials awsCredentials) {
        this.awsCredentials = awsCredentials;
    }

    /**
     * A null or blank endpoint is ignored, leaving the field null, so afterPropertiesSet keeps the
     * client's default endpoint.
     */
    @Required
    public void setEndpoint(String endpoint) {
        if (endpoint == null || endpoint.trim().isEmpty()) {
            return;
        }
        this.endpoint = endpoint;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Explicit credentials take precedence; without them, the no-arg client relies on the SDK
        // default credential chain, such as the instance role.
        if (awsCredentials != null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.info("Using awsCredentials " + awsCredentials);
            }
            amazonElastiCacheClient = new AmazonElastiCacheClient(awsCredentials);
        }
        else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.info("Trying to use node roles from aws");
            }
            amazonElastiCacheClient = new AmazonElastiCacheClient();
        }
        if (endpoint != null) {
            LOGGER.info("Using endpoint " + endpoint);
            amazonElastiCacheClient.setEndpoint(endpoint);
        }
    }

    @Override
    public String getRedisUrl(String elasticacheId) {
        final DescribeCacheClustersRequest describeCacheClustersRequest = new DescribeCacheClustersRequest();
        // Node info must be requested, or the cluster comes back without the cache nodes needed
        // for the address.
        describeCacheClustersRequest.setShowCacheNodeInfo(true);
        describeCacheClustersRequest.setCacheClusterId(elasticacheId);

        final DescribeCacheClustersResult describeCacheClustersResult = amazonElastiCacheClient
                .describeCacheClusters(describeCacheClustersRequest);

        final List<CacheCluster> cacheClusters = describeCacheClustersResult.getCacheClusters();
        // An unknown or empty result yields null rather than an exception, while more than one
        // cluster or a cluster with no nodes is treated as an illegal state.
        if (CollectionUtils.isEmpty(cacheClusters)) {
            return null;
        }

        if (cacheClusters.size() > 1) {
            throw new IllegalStateException("Several clusters with the same id found");
        }

        final CacheCluster cacheCluster = cacheClusters.get(0);
        final List<CacheNode> cacheNodes = cacheCluster.getCacheNodes();
        if (CollectionUtils.isEmpty(cacheNodes)) {
            throw new IllegalStateException("No nodes in the cache cluster");
        }

        final Endpoint nodeEndpoint = cacheNodes.get(0).getEndpoint();
        return "redis://" + nodeEndpoint.getAddress() + ":" + nodeEndpoint.getPort();
    }

    @Override
    public List<String> listAllCacheIds() {
        final DescribeCacheClustersRequest describeCacheClustersRequest = new DescribeCacheClustersRequest();
        DescribeCacheClustersResult describeCacheClustersResult = amazonElastiCacheClient
                .describeCacheClusters(describeCacheClustersRequest);
        // The first page is copied into a new list so that later pages can be appended to it.
        final List<CacheCluster> cacheClusters = new ArrayList<>(describeCacheClustersResult.getCacheClusters());
        // A non-null marker means more pages remain, so the same request is reused with the marker
        // set until a page comes back without one.
        while (describeCacheClustersResult.getMarker() != null) {
            describeCacheClustersRequest.setMarker(describeCacheClustersResult.getMarker());
            describeCacheClustersResult = amazonElastiCacheClient.describeCacheClusters(describeCacheClustersRequest);
            cacheClusters.addAll(describeCacheClustersResult.getCacheClusters());
        }

        return cacheClusters.stream()
                .map(CacheCluster::getCacheClusterId).collect(Collectors.toList());
    }
}
