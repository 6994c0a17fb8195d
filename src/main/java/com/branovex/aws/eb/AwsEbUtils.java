/*
 * Builds an Elastic Beanstalk SDK client set to the SDK region of the given AwsRegion; the private
 * constructor keeps the abstract class from being instantiated.
 */
package com.branovex.aws.eb;

import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClient;
import com.branovex.aws.util.AwsRegion;

public abstract class AwsEbUtils {

    private AwsEbUtils() {
    }

    public static AWSElasticBeanstalkClient createElasticBeanstalkClient(AwsRegion region) {
        AWSElasticBeanstalkClient client = new AWSElasticBeanstalkClient();
        client.configureRegion(region.getSdkRegion());
        return client;
    }

}
