/*
 * Spring factory bean that yields an AWS endpoint hostname as a singleton String. The hostname is
 * computed once in afterPropertiesSet from the required region and service via AwsEndpointUtils.
 * For sqs in EU_WEST_1 the result is sqs.eu-west-1.amazonaws.com. getObject returns null if called
 * before afterPropertiesSet has run.
 */
package com.branovex.aws.util;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;

/**
 * Spring Factory Bean for Aws Endpoints
 */
public class SpringAwsEndpointFactoryBean implements FactoryBean<String>, InitializingBean {

    private String endpoint;

    private AwsRegion awsRegion;

    private AwsService awsService;

    @Required
    public void setAwsRegion(final AwsRegion awsRegion) {
        this.awsRegion = awsRegion;
    }

    @Required
    public void setAwsService(final AwsService awsService) {
        this.awsService = awsService;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        endpoint = AwsEndpointUtils.createEndpointHostname(awsService, awsRegion);
    }

    @Override
    public String getObject() throws Exception {
        return endpoint;
    }

    @Override
    public Class<?> getObjectType() {
        return String.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
