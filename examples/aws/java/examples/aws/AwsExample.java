/*
 * Runs the AWS facades against servers started on this machine and prints what each call returns.
 * main starts the S3 and SQS servers through LocalAwsServers and starts AwsStandIn. It seeds them
 * with plain SDK clients and publishes their endpoints, bucket and queue URL as system properties.
 * Only then does it load the Spring context, so the beans it builds find ready servers. The
 * service methods then run in a fixed order, each depending only on state made earlier in its own
 * set-up or method. The nested try blocks close the context before the servers.
 */
package examples.aws;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.cloudwatch.model.Datapoint;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsResult;
import com.amazonaws.services.cloudwatch.model.Metric;
import com.amazonaws.services.cloudwatch.model.MetricDatum;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.SecurityGroup;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;
import com.branovex.aws.cloudwatch.api.CloudWatchFacade;
import com.branovex.aws.elasticache.api.ElasticacheFacade;
import com.branovex.aws.query.AppItem;
import com.branovex.aws.query.AwsQueryService;
import com.branovex.aws.query.eb.AwsEbEnvironmentsQuery;
import com.branovex.aws.query.eb.BeanstalkEnvironmentItem;
import com.branovex.aws.query.ec2.AwsEc2InstancesQuery;
import com.branovex.aws.query.ec2.AwsEc2SecurityGroupsQuery;
import com.branovex.aws.s3.api.ObjectNotFoundException;
import com.branovex.aws.s3.api.S3Facade;
import com.branovex.aws.s3.impl.S3FacadeImpl;
import com.branovex.aws.simpledb.api.Operation;
import com.branovex.aws.simpledb.api.SelectBuilder;
import com.branovex.aws.simpledb.api.SimpleDBConditionalCheckException;
import com.branovex.aws.simpledb.api.SimpleDBFacade;
import com.branovex.aws.simpledb.api.WhereExpressionAnd;
import com.branovex.aws.simpledb.api.WhereExpressionComparison;
import com.branovex.aws.simpledb.api.WhereExpressionNot;
import com.branovex.aws.sqs.api.SqsMessageType;
import com.branovex.aws.sqs.api.SqsReceiverFacadeRefresh;
import com.branovex.aws.sqs.api.SqsReceiverMessage;
import com.branovex.aws.sqs.api.SqsReceiverService;
import com.branovex.aws.sqs.api.SqsSenderFacade;
import com.branovex.aws.sqs.api.SqsSenderMessage;
import com.branovex.aws.util.AwsPingDistance;
import com.branovex.aws.util.AwsRegion;
import com.branovex.drmtoday.util.IOUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Level;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import stubs.aws.AwsStandIn;

/**
 * Runs each job of the AWS facades ({@code com.branovex.aws}) through the beans of {@code aws-example.xml} on input it
 * makes, and prints the results. It starts the servers they talk to first ({@link LocalAwsServers}, the AWS stand-in
 * {@link AwsStandIn} for SimpleDB, CloudWatch, ElastiCache, EC2 and Elastic Beanstalk) and puts the
 * input there with the SDK. Each service has its own block in {@link #main}: set-up, then jobs.
 */
public final class AwsExample {

    /**
     * Key pair for the SDK clients built in setUpS3 and setUpSqs only; being private, it is never
     * reached by the context's beans.
     */
    private static final BasicAWSCredentials SETUP_CREDENTIALS = new BasicAWSCredentials("example", "example");

    /**
     * No instances; every step is a static method driven from main.
     */
    private AwsExample() {
    }

    public static void main(final String[] args) throws Exception {
        // Set before any SDK client is built in the set-up steps below, so the SDK v1 deprecation
        // announcement is not printed.
        System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
        // Try-with-resources closes in reverse order of declaration, so standIn is closed before
        // servers. LocalAwsServers starts nothing until startS3 or startSqs is called.
        try (LocalAwsServers servers = new LocalAwsServers();
             AwsStandIn standIn = AwsStandIn.start(0, AwsStandIn.HTTPS_PORT)) {
            // servers and set-up, each setting the system properties aws-example.xml reads
            // S3
            setUpS3(servers.startS3());
            // SQS
            final AmazonSQS sqs = setUpSqs(servers.startSqs());
            // SimpleDB, CloudWatch, ElastiCache, EC2 and Elastic Beanstalk
            setUpStandIn(standIn);

            // Loaded only after every set-up call, because the set-up calls publish the properties
            // its bean definitions need. Its block ends inside the servers' block, so its beans
            // shut down while the servers still answer.
            try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("aws-example.xml")) {
                // S3
                s3(context.getBean(S3Facade.class));
                // SQS
                sqs(context, sqs);
                // SimpleDB
                simpleDb(context.getBean(SimpleDBFacade.class));
                // CloudWatch
                cloudWatch(context.getBean(CloudWatchFacade.class));
                // ElastiCache
                elasticache(context.getBean(ElasticacheFacade.class));
                // EC2 and Elastic Beanstalk
                queries(context.getBean(AwsQueryService.class));
                // AWS helpers
                helpers(context.getBean("elasticacheEndpoint", String.class));
            }
        }
    }

    // S3

    private static void setUpS3(final String endpoint) {
        // Points the client at the local endpoint, with us-east-1 as the signing region and the
        // static set-up keys.
        final AmazonS3 s3 = AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new EndpointConfiguration(endpoint, "us-east-1"))
                .withCredentials(new AWSStaticCredentialsProvider(SETUP_CREDENTIALS)).build();
        // Two objects go under keys/ and one outside it, so listObjects("keys/") later shows
        // exactly two and readme.txt serves the single-summary lookup.
        s3.createBucket("key-store");
        s3.putObject("key-store", "keys/asset-1.json", "{\"kid\":\"3f2504e0-4f89-41d3-9a0c-0305e82c3301\"}");
        s3.putObject("key-store", "keys/asset-2.json", "{\"kid\":\"e004253f-894f-d341-9a0c-0305e82c3301\"}");
        s3.putObject("key-store", "readme.txt", "keys of the example assets");
        // Published only after the bucket exists and is filled, so the S3 facade bean never sees
        // an empty store.
        System.setProperty("aws.s3.endpoint", endpoint);
        System.setProperty("aws.s3.bucket", "key-store");
    }

    /**
     * Reads the seeded bucket through each facade read path, then asks for two absent keys. Only
     * ObjectNotFoundException is caught, so any other failure ends main.
     */
    private static void s3(final S3Facade s3Facade) throws Exception {
        System.out.println("S3 listObjects(keys/):");
        for (final S3ObjectSummary summary : s3Facade.listObjects("keys/")) {
            System.out.println("  " + summary.getKey() + ", " + summary.getSize() + " bytes");
        }
        final S3ObjectSummary summary = s3Facade.getObjectSummary("readme.txt");
        System.out.println("S3 getObjectSummary(readme.txt): " + summary.getKey() + ", " + summary.getSize()
                + " bytes, ETag " + summary.getETag());
        // S3Object is Closeable; closing it after the content stream is read releases the
        // underlying HTTP connection.
        try (S3Object object = s3Facade.getObject("keys/asset-1.json")) {
            System.out.println("S3 getObject(keys/asset-1.json): " + object.getKey() + " in " + object.getBucketName()
                    + ", " + object.getObjectMetadata().getContentLength() + " bytes: "
                    + new String(IOUtils.toByteArray(object.getObjectContent()), StandardCharsets.UTF_8));
        }
        System.out.println("S3 getObjectContent(keys/asset-2.json): "
                + new String(s3Facade.getObjectContent("keys/asset-2.json"), StandardCharsets.UTF_8));
        System.out.println("S3 dumpBuckets(): logs each bucket at INFO (stderr):");
        // Raised just before dumpBuckets so its per-bucket INFO lines show on stderr; the level
        // stays raised for the rest of the run.
        org.apache.log4j.Logger.getLogger(S3FacadeImpl.class).setLevel(Level.INFO);
        s3Facade.dumpBuckets();
        try {
            // Neither this key nor keys/asset-9.json was seeded, so both lookups take the
            // not-found path.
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
        // Built like the S3 client, and returned so sqs() can create more queues and read queue
        // attributes with it.
        final AmazonSQS sqs = AmazonSQSClientBuilder.standard()
                .withEndpointConfiguration(new EndpointConfiguration(endpoint, "us-east-1"))
                .withCredentials(new AWSStaticCredentialsProvider(SETUP_CREDENTIALS)).build();
        System.setProperty("aws.sqs.endpoint", endpoint);
        // The queue must exist before its URL can be published, and the property has to be in
        // place before the context loads.
        System.setProperty("aws.sqs.queueUrl", sqs.createQueue("key-events-1").getQueueUrl());
        return sqs;
    }

    /**
     * Sends four messages through the sender bean and runs one receive pass through the handler
     * beans. It then re-reads and deletes what is left, and finally purges three queues filled
     * directly via the SDK.
     */
    private static void sqs(final ClassPathXmlApplicationContext context, final AmazonSQS sqs) {
        final SqsMessageType ingested = new SqsMessageType("keyIngested", "1.0");
        // Three type and version pairs are used, so the handlers registered per type split the
        // batch. asset-4 has a keyIngested version that the printed text says no handler takes.
        context.getBean(SqsSenderFacade.class).sendMessages(Arrays.asList(
                new SqsSenderMessage(UUID.randomUUID(), ingested, "asset-1"),
                new SqsSenderMessage(UUID.randomUUID(), ingested, "asset-2 broken"),
                new SqsSenderMessage(UUID.randomUUID(), new SqsMessageType("keyDeleted", "2.0"), "asset-3"),
                new SqsSenderMessage(UUID.randomUUID(), new SqsMessageType("keyIngested", "2.0"), "asset-4")));
        System.out.println("SQS sendMessages: asset-1, asset-2 broken (keyIngested 1.0), asset-3 (keyDeleted 2.0), "
                + "asset-4 (keyIngested 2.0) to " + System.getProperty("aws.sqs.queueUrl"));

        // The handled lists printed next are filled by CollectingSqsMessageHandler.handleMessages
        // during this pass. Those lists include messages the handler marked as failed.
        context.getBean(SqsReceiverService.class).receive();
        for (final String handler : new String[] {"keyIngestedHandler", "keyDeletedHandler"}) {
            System.out.println("SQS receive(): " + handler + " got "
                    + messages(context.getBean(handler, CollectingSqsMessageHandler.class).getHandled()));
        }
        System.out.println("SQS receive(): no handler for keyIngested 2.0 (asset-4): logged and kept");

        final SqsReceiverFacadeRefresh receiver = context.getBean(SqsReceiverFacadeRefresh.class);
        // Messages not deleted by receive() come back once their visibility timeout runs out. This
        // call collects them so they can be deleted explicitly.
        final List<SqsReceiverMessage> back = receiver.receiveMessages(10, 2);
        System.out.println("SQS receiveMessages(10, 2) after the visibility timeout: " + messages(back));
        // After deleting exactly the messages just received, the second receive is expected to
        // print an empty list.
        receiver.deleteMessages(back);
        System.out.println("SQS deleteMessages(those), then receiveMessages(10, 0): "
                + messages(receiver.receiveMessages(10, 0)));

        // Raw JSON holding the type, version and text fields. It is sent through the SDK directly,
        // bypassing the sender facade.
        final String body = "{\"type\":\"keyIngested\",\"version\":\"1.0\",\"message\":\"asset-5\"}";
        // The configured queue plus two created now, after the context was loaded; the fixed list
        // order is also the order of the printed counts.
        final List<String> queueUrls = Arrays.asList(System.getProperty("aws.sqs.queueUrl"),
                sqs.createQueue("key-events-2").getQueueUrl(), sqs.createQueue("audit-events").getQueueUrl());
        queueUrls.forEach(queueUrl -> sqs.sendMessage(queueUrl, body));
        // Called after the two extra queues exist and before purgeQueue, so the receiver re-reads
        // its queue URLs first. The counts printed below show which of the three queues were
        // emptied.
        receiver.refreshQueueUrls();
        receiver.purgeQueue();
        System.out.println("SQS asset-5 sent to each queue, refreshQueueUrls(), purgeQueue(); messages left:");
        for (final String queueUrl : queueUrls) {
            // SQS reports this attribute as an approximation, so a count may lag briefly behind
            // the purge.
            System.out.println("  " + queueUrl + ": " + sqs.getQueueAttributes(queueUrl, Collections.singletonList(
                    "ApproximateNumberOfMessages")).getAttributes().get("ApproximateNumberOfMessages"));
        }
    }

    /**
     * Formats messages as "[text (type version), ...]". sb.length() > 1 means something follows
     * the "[", so commas go only between entries, and an empty list gives "[]". Two keyIngested
     * 1.0 messages asset-1 and asset-2 print as "[asset-1 (keyIngested 1.0), asset-2 (keyIngested
     * 1.0)]".
     */
    private static String messages(final List<SqsReceiverMessage> messages) {
        final StringBuilder sb = new StringBuilder("[");
        for (final SqsReceiverMessage message : messages) {
            sb.append(sb.length() > 1 ? ", " : "").append(message.getMessage()).append(" (")
                    .append(message.getSqsMessageType().getMessageType()).append(' ')
                    .append(message.getSqsMessageType().getVersion()).append(')');
        }
        return sb.append(']').toString();
    }

    // SimpleDB, CloudWatch, ElastiCache, EC2 and Elastic Beanstalk: the AWS stand-in (stubs/aws)

    private static void setUpStandIn(final AwsStandIn standIn) {
        // One HTTP endpoint serves all five services AwsStandIn answers for.
        System.setProperty("aws.standIn.endpoint", standIn.getHttpUrl());
        // the EC2 and Elastic Beanstalk clients take the default credentials chain
        System.setProperty("aws.accessKeyId", System.getProperty("aws.accessKeyId", "example-access-key"));
        // An existing value of either property wins; the example keys are used only when none is
        // set.
        System.setProperty("aws.secretKey", System.getProperty("aws.secretKey", "example-secret-key"));
    }

    /**
     * Takes one domain through its whole life: create, fill, conditional puts, selects, deletes,
     * an id sequence, truncation and deletion. Each printed count depends on the steps before it.
     */
    private static void simpleDb(final SimpleDBFacade simpleDb) throws Exception {
        simpleDb.createDomain("keys");
        System.out.println("SimpleDB createDomain(keys), listDomains(): " + simpleDb.listDomains());
        // Insertion order matters: keySet later yields asset-01..asset-60 in sequence, which the
        // subList at the delete step relies on.
        final Map<String, Map<String, String>> items = new LinkedHashMap<>();
        // Every third item is AUDIO (i = 3, 6, ..., 60, so 20 items) and the other 40 are VIDEO.
        // Sizes are i*100 zero-padded to four digits (i = 5 gives "0500") because SimpleDB
        // compares values as strings, and "0500" must sort below "3000".
        for (int i = 1; i <= 60; i++) {
            items.put(String.format("asset-%02d", i), attributes("type", i % 3 == 0 ? "AUDIO" : "VIDEO",
                    "size", String.format("%04d", i * 100)));
        }
        simpleDb.batchPutAttributes("keys", items, true);
        // The first put has no condition and sets size 9999. The second replaces size with 0050
        // only while size is still 9999, which holds here.
        simpleDb.putAttributes("keys", "asset-61", attributes("type", "VIDEO", "size", "9999"), true, null, null);
        simpleDb.putAttributes("keys", "asset-61", attributes("size", "0050"), true, "size", "9999");
        System.out.println("SimpleDB batchPutAttributes(60 items, blocks of 25 on threads), putAttributes(asset-61), "
                + "put again if size is 9999: getAttributes(asset-61) = " + simpleDb.getAttributes("keys", "asset-61", null, true));
        try {
            // Size is now 0050, so the same condition fails and the facade is expected to throw
            // SimpleDBConditionalCheckException. Its cause carries the service's message.
            simpleDb.putAttributes("keys", "asset-61", attributes("size", "0070"), true, "size", "9999");
        } catch (SimpleDBConditionalCheckException e) {
            System.out.println("SimpleDB putAttributes(asset-61) if size is still 9999: " + e.getMessage() + ": "
                    + e.getCause().getMessage());
        }
        // Matches AUDIO items with size at least "3000": i = 30, 33, ..., 60, so 11 items. The
        // limit keeps three of them in the sort order chosen on size. Only size is output, so
        // attribute 0 of each item is its size.
        final SelectBuilder largeAudio = new SelectBuilder().setDomainName("keys").setSort("size", false).setLimit(3)
                .outputList(Collections.singletonList("size")).setWhereExpression(new WhereExpressionAnd()
                        .add(new WhereExpressionComparison(Operation.EQUALS, "type", "AUDIO"))
                        .add(new WhereExpressionComparison(Operation.GREATEREQUALS, "size", "3000")));
        System.out.println("SimpleDB select(" + largeAudio + "):");
        for (final Item item : simpleDb.select(largeAudio, true)) {
            System.out.println("  " + item.getName() + " " + item.getAttributes().get(0).getValue());
        }
        // An AtomicInteger because the item handler lambda can only capture effectively final
        // variables. The expected total is the 40 VIDEO items plus asset-61, so 41.
        final AtomicInteger notAudio = new AtomicInteger();
        simpleDb.select(new SelectBuilder().setDomainName("keys").outputList(SelectBuilder.OutputList.ITEM_NAME_ONLY)
                .setWhereExpression(new WhereExpressionNot().setExpression(new WhereExpressionComparison(Operation.EQUALS,
                        "type", "AUDIO"))), item -> notAudio.incrementAndGet(), false);
        System.out.println("SimpleDB select(not audio) to an item handler: " + notAudio + " items");
        simpleDb.deleteItem("keys", "asset-01");
        // subList(1, 30) of the 60 ordered keys is indices 1 to 29, so asset-02..asset-30 (29
        // items). With asset-01 gone, 61 - 1 - 29 = 31 items remain (asset-31..asset-61).
        simpleDb.deleteItems("keys", new ArrayList<>(items.keySet()).subList(1, 30));
        System.out.println("SimpleDB deleteItem(asset-01), deleteItems(asset-02..asset-30): " + count(simpleDb) + " items left");
        // Java evaluates string concatenation operands left to right, so the three ids print in
        // the order they were drawn.
        System.out.println("SimpleDB getNextId(keys, kid) three times: " + simpleDb.getNextId("keys", "kid") + ", "
                + simpleDb.getNextId("keys", "kid") + ", " + simpleDb.getNextId("keys", "kid"));
        simpleDb.truncateDomain("keys");
        System.out.println("SimpleDB truncateDomain(keys): " + count(simpleDb) + " items left");
        simpleDb.deleteDomain("keys");
        System.out.println("SimpleDB deleteDomain(keys), listDomains(): " + simpleDb.listDomains());
    }

    /**
     * A COUNT select returns its count as the first attribute value of each result item. Summing
     * over all items, rather than reading only the first, still gives the total if the count
     * arrives split across several items.
     */
    private static long count(final SimpleDBFacade simpleDb) throws Exception {
        return simpleDb.select(new SelectBuilder().setDomainName("keys").outputList(SelectBuilder.OutputList.COUNT), true)
                .stream().mapToLong(item -> Long.parseLong(item.getAttributes().get(0).getValue())).sum();
    }

    /**
     * Reads name and value pairs in order into an ordered map. An odd argument count throws
     * ArrayIndexOutOfBoundsException on the last name, and a repeated name keeps its last value.
     */
    private static Map<String, String> attributes(final String... namesAndValues) {
        final Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    private static void cloudWatch(final CloudWatchFacade cloudWatch) throws Exception {
        // Floors the current time to a five-minute boundary, then steps back one period, so the
        // window [start, start + 300000) lies wholly in the past. For example, now = 1000123456 ms
        // gives 3333 * 300000 - 300000 = 999600000.
        final long start = System.currentTimeMillis() / 300_000 * 300_000 - 300_000;
        final List<MetricDatum> data = new ArrayList<>();
        // 30 points 10 s apart, valued 0, 10, ..., 290. i % 3 == 0 sends 10 points to merchant2
        // (sum 1350, average 135) and 20 to merchant1 (sum 3000, average 150).
        for (int i = 0; i < 30; i++) {
            data.add(new MetricDatum().withMetricName("ingestTime").withValue(10.0 * i).withUnit("ms")
                    .withTimestamp(new Date(start + i * 10_000L))
                    .withDimensions(new Dimension().withName("merchant").withValue(i % 3 == 0 ? "merchant2" : "merchant1")));
        }
        cloudWatch.putMetricData("DRMtoday/Example", data);
        // The unit is read back from the first datum after putMetricData, so it shows whatever
        // unit that datum carries once the facade has sent it.
        System.out.println("CloudWatch putMetricData(30 ingestTime points in ms, in blocks of 20), units sent: "
                + data.get(0).getUnit());
        final List<Metric> metrics = cloudWatch.listMetrics(null, "ingestTime", "DRMtoday/Example", 0);
        // The code that follows assumes the first listed metric is the merchant1 one, as the
        // printed label says.
        System.out.println("CloudWatch listMetrics(ingestTime): " + metrics.size() + " metrics, merchant1 first: "
                + metrics.get(0).getDimensions());
        // With one-minute buckets, merchant1's first minute holds i = 1, 2, 4 and 5. That gives
        // count 4, sum 120, average 30, min 10 and max 50.
        final GetMetricStatisticsResult perMinute = cloudWatch.getMetricStatistics(metrics.get(0), 1, "Milliseconds",
                new Date(start), new Date(start + 300_000));
        System.out.println("CloudWatch getMetricStatistics(merchant1, 1 minute periods):");
        for (final Datapoint point : perMinute.getDatapoints()) {
            System.out.println("  " + point.getTimestamp().toInstant() + " count " + point.getSampleCount() + " sum "
                    + point.getSum() + " average " + point.getAverage() + " min " + point.getMinimum() + " max "
                    + point.getMaximum() + " " + point.getUnit());
        }
        System.out.println("CloudWatch listAndGetMetricStatistics(ingestTime, 5 minute period):");
        // One five-minute period covers the whole window, so each metric has one datapoint, read
        // with get(0). merchant1 should show count 20, sum 3000 and average 150; merchant2 count
        // 10, sum 1350 and average 135.
        for (final Map.Entry<Metric, GetMetricStatisticsResult> entry : cloudWatch.listAndGetMetricStatistics(null,
                "ingestTime", "DRMtoday/Example", 5, null, new Date(start), new Date(start + 300_000)).entrySet()) {
            final Datapoint point = entry.getValue().getDatapoints().get(0);
            System.out.println("  " + entry.getKey().getDimensions().get(0).getValue() + ": count "
                    + point.getSampleCount() + " sum " + point.getSum() + " average " + point.getAverage());
        }
    }

    /**
     * Prints the cache ids and the URL for one named cache, as the ElastiCache facade reports them
     * from AwsStandIn.
     */
    private static void elasticache(final ElasticacheFacade elasticache) {
        System.out.println("ElastiCache listAllCacheIds(): " + elasticache.listAllCacheIds());
        System.out.println("ElastiCache getRedisUrl(dtprodmain-redis): " + elasticache.getRedisUrl("dtprodmain-redis"));
    }

    /**
     * Builds three queries, gives each its regions, and runs each through the same query service.
     * The element type of each result (Instance, SecurityGroup, or the Beanstalk item) follows
     * from the query class passed in.
     */
    private static void queries(final AwsQueryService queryService) {
        final AwsEc2InstancesQuery instances = new AwsEc2InstancesQuery();
        instances.setRegions(AwsRegion.US_EAST_1, AwsRegion.EU_WEST_1);
        System.out.println("EC2 instances named by the DRMtoday naming strategy in us-east-1 and eu-west-1:");
        for (final AppItem<Instance> item : queryService.list(instances)) {
            System.out.println("  " + item.getName() + ": " + item.getData().getInstanceId() + ", app " + item.getApp()
                    + ", " + item.getPlace());
        }
        final AwsEc2SecurityGroupsQuery securityGroups = new AwsEc2SecurityGroupsQuery();
        securityGroups.setRegions(AwsRegion.US_EAST_1, AwsRegion.EU_WEST_1);
        System.out.println("EC2 security groups named by the DRMtoday naming strategy in us-east-1 and eu-west-1:");
        for (final AppItem<SecurityGroup> item : queryService.list(securityGroups)) {
            System.out.println("  " + item.getName() + ": " + item.getData().getGroupId() + " ("
                    + item.getData().getGroupName() + "), app " + item.getApp() + ", " + item.getPlace());
        }
        final AwsEbEnvironmentsQuery environments = new AwsEbEnvironmentsQuery();
        environments.setRegions(AwsRegion.US_EAST_1);
        System.out.println("Elastic Beanstalk environments named by the DRMtoday naming strategy in us-east-1:");
        for (final BeanstalkEnvironmentItem item : queryService.list(environments)) {
            System.out.println("  " + item.getName() + ": app " + item.getApp() + ", endpoint "
                    + item.getData().getEndpointURL() + " at " + item.getEndpointIp().orElse("?") + ", " + item.getPlace());
        }
    }

    /**
     * The endpoint string comes from the context's bean named elasticacheEndpoint; the region
     * helpers are static and need no bean.
     */
    private static void helpers(final String elasticacheEndpoint) {
        System.out.println("SpringAwsEndpointFactoryBean(elasticache, EU_WEST_1): " + elasticacheEndpoint);
        System.out.println("AwsPingDistance from eu-west-1: to us-east-1 "
                + AwsPingDistance.getPingDistance(AwsRegion.EU_WEST_1, AwsRegion.US_EAST_1) + " ms, regions by distance "
                + AwsPingDistance.getRegionsSortedByPingDistance(AwsRegion.EU_WEST_1));
        System.out.println("AwsRegion.forRegionId(ap-southeast-2): " + AwsRegion.forRegionId("ap-southeast-2").getRegionName()
                + ", forJson(MARS_1): " + AwsRegion.forJson("MARS_1"));
    }
}
