package com.branovex.aws;

import java.util.Collections;

import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.env.MapPropertySource;
import stubs.aws.AwsStandIn;

/**
 * The AWS stand-in (stubs/aws) for the SimpleDB, CloudWatch, ElastiCache and query tests, and their Spring context
 * {@code aws-stand-in-test.xml} pointed at it. The EC2 and Elastic Beanstalk clients reach it through the test
 * classpath's {@code com/amazonaws/partitions/override/endpoints.json}, on {@link AwsStandIn#HTTPS_PORT}, with the
 * default credentials chain (system properties set on each start).
 */
public final class AwsStandInTestSupport {

    static {
        // Runs when the class loads, before any test here builds an SDK client.
        System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
    }

    private AwsStandInTestSupport() {
    }

    /**
     * @param https whether to serve HTTPS too, on {@link AwsStandIn#HTTPS_PORT}
     */
    public static AwsStandIn start(final boolean https) throws Exception {
        // The default credentials chain reads these system properties; they are set again on every
        // start.
        System.setProperty("aws.accessKeyId", "test-key");
        System.setProperty("aws.secretKey", "test-secret");
        // Passes -1 for the HTTPS port when https is false.
        return AwsStandIn.start(0, https ? AwsStandIn.HTTPS_PORT : -1);
    }

    public static GenericXmlApplicationContext context(final AwsStandIn standIn) {
        final GenericXmlApplicationContext context = new GenericXmlApplicationContext();
        // Added first, so this "standIn" value wins over any other property source of the same
        // name.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
                Collections.singletonMap("standIn", standIn.getHttpUrl())));
        context.load("classpath:com/branovex/aws/aws-stand-in-test.xml");
        context.refresh();
        return context;
    }
}
