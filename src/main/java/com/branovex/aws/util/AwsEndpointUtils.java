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
        //elasticache.us-east-1.amazonaws.com; CloudWatch and SimpleDB answer as monitoring and sdb
        final String prefix = service == AwsService.cloudwatch ? "monitoring"
                : service == AwsService.simpledb ? "sdb" : service.name();
        // For example, sqs and EU_WEST_1 give "sqs.eu-west-1.amazonaws.com"; UNKNOWN would give
        // "sqs.unknown.amazonaws.com".
        return prefix + '.' + awsRegion.getRegionId() + ".amazonaws.com";
    }
}
