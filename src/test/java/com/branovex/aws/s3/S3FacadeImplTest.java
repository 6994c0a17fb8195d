/*
 * Fills one S3 bucket through a plain SDK client, then drives the S3Facade bean, bound to that
 * bucket by a Spring context, through listing, summaries, reads and failures. All objects are
 * written in setUp before the context is built, and the tests only read, so every test sees the
 * same bucket contents.
 */
package com.branovex.aws.s3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.branovex.aws.S3SqsTestSupport;
import com.branovex.aws.s3.api.ObjectNotFoundException;
import com.branovex.aws.s3.api.S3Facade;
import com.branovex.aws.s3.api.S3FacadeException;
import com.branovex.drmtoday.util.IOUtils;

import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * {@code S3FacadeImpl} as the context wires it, against S3Mock; the bucket is filled with the SDK.
 */
class S3FacadeImplTest {

    private static GenericXmlApplicationContext context;
    private static S3Facade s3Facade;

    @BeforeAll
    static void setUp() throws Exception {
        final String endpoint = S3SqsTestSupport.s3Endpoint();
        // A fixed region and static credentials let the client sign requests without any local AWS
        // configuration.
        final AmazonS3 s3 = AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new EndpointConfiguration(endpoint, "us-east-1"))
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials("test", "test"))).build();
        s3.createBucket("facade-test");
        s3.putObject("facade-test", "keys/a.json", "{\"a\":1}");
        s3.putObject("facade-test", "keys/b.json", "{\"b\":22}");
        s3.putObject("facade-test", "other.txt", "other");
        // 1001 empty objects, one more than a single listing page of 1000, are put from parallel
        // threads through the one shared client.
        IntStream.range(0, 1001).parallel().forEach(i -> s3.putObject("facade-test", "many/" + i, ""));
        // The context receives the endpoint and bucket as key/value pairs, so the facade reads the
        // objects just written.
        context = S3SqsTestSupport.context("s3Endpoint", endpoint, "bucket", "facade-test");
        s3Facade = context.getBean(S3Facade.class);
    }

    @AfterAll
    static void tearDown() {
        context.close();
    }

    @Test
    void listsSummarisesAndReadsObjects() throws Exception {
        // Sizes are byte counts of the bodies: {"a":1} is 7 bytes and {"b":22} is 8. The keys/
        // prefix keeps other.txt and the many/ objects out of the listing.
        assertEquals("keys/a.json 7, keys/b.json 8", s3Facade.listObjects("keys/").stream()
                .map(summary -> summary.getKey() + " " + summary.getSize()).collect(Collectors.joining(", ")));
        final S3ObjectSummary summary = s3Facade.getObjectSummary("other.txt");
        // The summary carries the bucket name as well as the key and the size; other.txt holds
        // five bytes.
        assertEquals("facade-test/other.txt/5", summary.getBucketName() + "/" + summary.getKey() + "/" + summary.getSize());
        // S3Object is Closeable, so try-with-resources releases its content stream after the read.
        try (S3Object object = s3Facade.getObject("keys/a.json")) {
            assertEquals("{\"a\":1}", new String(IOUtils.toByteArray(object.getObjectContent()), StandardCharsets.UTF_8));
        }
        assertArrayEquals("{\"b\":22}".getBytes(StandardCharsets.UTF_8), s3Facade.getObjectContent("keys/b.json"));
        // dumpBuckets returns nothing; the call only has to finish without an exception.
        s3Facade.dumpBuckets();
    }

    @Test
    void listsEveryPageOfAListingOfMoreThan1000Objects() {
        // The count reaches 1001 only if listObjects goes on past the first, truncated page.
        assertEquals(1001, s3Facade.listObjects("many/").size());
    }

    @Test
    void missingObjectsAreNotFoundAndAmbiguousLocationsFail() {
        assertThrows(ObjectNotFoundException.class, () -> s3Facade.getObjectSummary("keys/c.json"));
        assertThrows(ObjectNotFoundException.class, () -> s3Facade.getObjectContent("keys/c.json"));
        // keys/ is the prefix of two objects, so a lookup that expects one result fails with
        // S3FacadeException, whose message names the location, instead of not-found.
        final S3FacadeException e = assertThrows(S3FacadeException.class, () -> s3Facade.getObjectSummary("keys/"));
        assertEquals("The location 'keys/' yields more than one result", e.getMessage());
    }
}
