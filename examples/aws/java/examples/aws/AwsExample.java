package examples.aws;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;
import com.branovex.aws.s3.api.ObjectNotFoundException;
import com.branovex.aws.s3.api.S3Facade;
import com.branovex.aws.s3.impl.S3FacadeImpl;
import com.branovex.aws.sqs.api.SqsMessageType;
import com.branovex.aws.sqs.api.SqsReceiverFacadeRefresh;
import com.branovex.aws.sqs.api.SqsReceiverMessage;
import com.branovex.aws.sqs.api.SqsReceiverService;
import com.branovex.aws.sqs.api.SqsSenderFacade;
import com.branovex.aws.sqs.api.SqsSenderMessage;
import com.branovex.drmtoday.util.IOUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Level;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Runs each job of the AWS facades ({@code com.branovex.aws}) through the beans of {@code aws-example.xml} on input it
 * makes, and prints the results. It starts the servers they talk to first ({@link LocalAwsServers}) and puts the
 * input there with the SDK. Each service has its own block in {@link #main}: set-up, then jobs.
 */
public final class AwsExample {

    private static final BasicAWSCredentials SETUP_CREDENTIALS = new BasicAWSCredentials("example", "example");

    private AwsExample() {
    }

    public static void main(final String[] args) throws Exception {
        System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
        try (LocalAwsServers servers = new LocalAwsServers()) {
            // servers and set-up, each setting the system properties aws-example.xml reads
            // S3
            setUpS3(servers.startS3());
            // SQS
            final AmazonSQS sqs = setUpSqs(servers.startSqs());

            try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("aws-example.xml")) {
                // S3
                s3(context.getBean(S3Facade.class));
                // SQS
                sqs(context, sqs);
            }
        }
    }

    // S3

    private static void setUpS3(final String endpoint) {
        final AmazonS3 s3 = AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new EndpointConfiguration(endpoint, "us-east-1"))
                .withCredentials(new AWSStaticCredentialsProvider(SETUP_CREDENTIALS)).build();
        s3.createBucket("key-store");
        s3.putObject("key-store", "keys/asset-1.json", "{\"kid\":\"3f2504e0-4f89-41d3-9a0c-0305e82c3301\"}");
        s3.putObject("key-store", "keys/asset-2.json", "{\"kid\":\"e004253f-894f-d341-9a0c-0305e82c3301\"}");
        s3.putObject("key-store", "readme.txt", "keys of the example assets");
        System.setProperty("aws.s3.endpoint", endpoint);
        System.setProperty("aws.s3.bucket", "key-store");
    }

    private static void s3(final S3Facade s3Facade) throws Exception {
        System.out.println("S3 listObjects(keys/):");
        for (final S3ObjectSummary summary : s3Facade.listObjects("keys/")) {
            System.out.println("  " + summary.getKey() + ", " + summary.getSize() + " bytes");
        }
        final S3ObjectSummary summary = s3Facade.getObjectSummary("readme.txt");
        System.out.println("S3 getObjectSummary(readme.txt): " + summary.getKey() + ", " + summary.getSize()
                + " bytes, ETag " + summary.getETag());
        try (S3Object object = s3Facade.getObject("keys/asset-1.json")) {
            System.out.println("S3 getObject(keys/asset-1.json): " + object.getKey() + " in " + object.getBucketName()
                    + ", " + object.getObjectMetadata().getContentLength() + " bytes: "
                    + new String(IOUtils.toByteArray(object.getObjectContent()), StandardCharsets.UTF_8));
        }
        System.out.println("S3 getObjectContent(keys/asset-2.json): "
                + new String(s3Facade.getObjectContent("keys/asset-2.json"), StandardCharsets.UTF_8));
        System.out.println("S3 dumpBuckets(): logs each bucket at INFO (stderr):");
        org.apache.log4j.Logger.getLogger(S3FacadeImpl.class).setLevel(Level.INFO);
        s3Facade.dumpBuckets();
        try {
            s3Facade.getObjectSummary("keys/asset-9");
        } catch (ObjectNotFoundException e) {
            System.out.println("S3 getObjectSummary(keys/asset-9): ObjectNotFoundException: " + e.getMessage());
        }
        try {
            s3Facade.getObjectContent("keys/asset-9.json");
        } catch (ObjectNotFoundException e) {
            System.out.println("S3 getObjectContent(keys/asset-9.json): ObjectNotFoundException: " + e.getMessage());
        }
    }

    // SQS

    private static AmazonSQS setUpSqs(final String endpoint) {
        final AmazonSQS sqs = AmazonSQSClientBuilder.standard()
                .withEndpointConfiguration(new EndpointConfiguration(endpoint, "us-east-1"))
                .withCredentials(new AWSStaticCredentialsProvider(SETUP_CREDENTIALS)).build();
        System.setProperty("aws.sqs.endpoint", endpoint);
        System.setProperty("aws.sqs.queueUrl", sqs.createQueue("key-events-1").getQueueUrl());
        return sqs;
    }

    private static void sqs(final ClassPathXmlApplicationContext context, final AmazonSQS sqs) {
        final SqsMessageType ingested = new SqsMessageType("keyIngested", "1.0");
        context.getBean(SqsSenderFacade.class).sendMessages(Arrays.asList(
                new SqsSenderMessage(UUID.randomUUID(), ingested, "asset-1"),
                new SqsSenderMessage(UUID.randomUUID(), ingested, "asset-2 broken"),
                new SqsSenderMessage(UUID.randomUUID(), new SqsMessageType("keyDeleted", "2.0"), "asset-3"),
                new SqsSenderMessage(UUID.randomUUID(), new SqsMessageType("keyIngested", "2.0"), "asset-4")));
        System.out.println("SQS sendMessages: asset-1, asset-2 broken (keyIngested 1.0), asset-3 (keyDeleted 2.0), "
                + "asset-4 (keyIngested 2.0) to " + System.getProperty("aws.sqs.queueUrl"));

        context.getBean(SqsReceiverService.class).receive();
        for (final String handler : new String[] {"keyIngestedHandler", "keyDeletedHandler"}) {
            System.out.println("SQS receive(): " + handler + " got "
                    + messages(context.getBean(handler, CollectingSqsMessageHandler.class).getHandled()));
        }
        System.out.println("SQS receive(): no handler for keyIngested 2.0 (asset-4): logged and deleted");

        final SqsReceiverFacadeRefresh receiver = context.getBean(SqsReceiverFacadeRefresh.class);
        final List<SqsReceiverMessage> back = receiver.receiveMessages(10, 2);
        System.out.println("SQS receiveMessages(10, 2) after the visibility timeout: " + messages(back));
        receiver.deleteMessages(back);
        System.out.println("SQS deleteMessages(those), then receiveMessages(10, 0): "
                + messages(receiver.receiveMessages(10, 0)));

        final String body = "{\"type\":\"keyIngested\",\"version\":\"1.0\",\"message\":\"asset-5\"}";
        final List<String> queueUrls = Arrays.asList(System.getProperty("aws.sqs.queueUrl"),
                sqs.createQueue("key-events-2").getQueueUrl(), sqs.createQueue("audit-events").getQueueUrl());
        queueUrls.forEach(queueUrl -> sqs.sendMessage(queueUrl, body));
        receiver.refreshQueueUrls();
        receiver.purgeQueue();
        System.out.println("SQS asset-5 sent to each queue, refreshQueueUrls(), purgeQueue(); messages left:");
        for (final String queueUrl : queueUrls) {
            System.out.println("  " + queueUrl + ": " + sqs.getQueueAttributes(queueUrl, Collections.singletonList(
                    "ApproximateNumberOfMessages")).getAttributes().get("ApproximateNumberOfMessages"));
        }
    }

    private static String messages(final List<SqsReceiverMessage> messages) {
        final StringBuilder sb = new StringBuilder("[");
        for (final SqsReceiverMessage message : messages) {
            sb.append(sb.length() > 1 ? ", " : "").append(message.getMessage()).append(" (")
                    .append(message.getSqsMessageType().getMessageType()).append(' ')
                    .append(message.getSqsMessageType().getVersion()).append(')');
        }
        return sb.append(']').toString();
    }
}
