package com.branovex.aws.util;

/**
 * Helper methods to build AWS Endpoints
 */
public final class AwsEndpointUtils {

    /**
     * Hide Utility classes constructor
     */
    private AwsEndpointUtils() {

    }

    /**
     * This method gets the hostname for an AWS service
     *
     * @param service   Service
     * @param awsRegion Region
     * @return Hostname
     */
    public static String createEndpointHostname(final AwsService service, final AwsRegion awsRegion) {
        //elasticache.us-east-1.amazonaws.com
        return service.name() + '.' + awsRegion.getRegionId() + ".amazonaws.com";
    }
}
