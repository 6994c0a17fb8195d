/*
 * Names the AWS services that an endpoint hostname can be built for.
 */
package com.branovex.aws.util;

/**
 * Aws Services
 */
@SuppressWarnings("ImplicitMagicNumber")
public enum AwsService {
    elasticache,
    s3,
    sqs,
    cloudwatch,
    simpledb,
    ec2,
    elasticloadbalancing,
    elasticbeanstalk;
}
