/*
 * Starts local SQS and S3 servers from one shared LocalAwsServers on demand and hands out their
 * endpoints, builds an SQS client for an endpoint, and builds the S3/SQS Spring context from
 * name-value settings. Each server is started at most once per JVM, on the first call for its
 * endpoint, and the shutdown hook closes the servers when the JVM exits.
 */
package com.branovex.aws;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;

import java.util.HashMap;
import java.util.Map;

import examples.aws.LocalAwsServers;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * The served servers of the S3 and SQS tests (see {@link LocalAwsServers}), started once per test JVM when first
 * asked for, and the tests' Spring context {@code aws-s3-sqs-test.xml}.
 */
public final class S3SqsTestSupport {

    private static final LocalAwsServers SERVERS = new LocalAwsServers();
    /**
     * Null until the first successful start; read and written only inside the synchronized
     * accessors below.
     */
    private static String sqsEndpoint;
    private static String s3Endpoint;

    static {
        System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
        // Closing in a shutdown hook keeps the servers running across all tests of the JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(SERVERS::close));
    }

    private S3SqsTestSupport() {
    }

    /**
     * Synchronized so that concurrent first calls start the server once; later calls return the
     * cached endpoint.
     */
    public static synchronized String sqsEndpoint() {
        if (sqsEndpoint == null) {
            sqsEndpoint = SERVERS.startSqs();
        }
        return sqsEndpoint;
    }

    public static synchronized String s3Endpoint() throws Exception {
        // If startS3 throws, the field stays null and the next call tries to start it again.
        if (s3Endpoint == null) {
            s3Endpoint = SERVERS.startS3();
        }
        return s3Endpoint;
    }

    public static AmazonSQS sqsClient(final String endpoint) {
        // The region given with the endpoint is the signing region; static credentials keep this
        // client off the default chain.
        return AmazonSQSClientBuilder.standard().withEndpointConfiguration(new EndpointConfiguration(endpoint, "us-east-1"))
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials("test", "test"))).build();
    }

    /**
     * @param settings names and values of the context's {@code ${...}} settings, in turn
     */
    public static GenericXmlApplicationContext context(final String... settings) {
        final Map<String, Object> map = new HashMap<>();
        // Settings are read in pairs, so ("accessKey", "k", "queueUrl", "u") gives {accessKey=k,
        // queueUrl=u}; an odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < settings.length; i += 2) {
            map.put(settings[i], settings[i + 1]);
        }
        final GenericXmlApplicationContext context = new GenericXmlApplicationContext();
        // addFirst puts these values ahead of every other property source, so they win over system
        // properties and environment variables of the same name.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", map));
        context.load("classpath:com/branovex/aws/aws-s3-sqs-test.xml");
        // The caller owns the refreshed context and has to close it.
        context.refresh();
        return context;
    }
}
