/*
 * Tests the SQS sender facade, the refreshable receiver facade and the receiver service against
 * ElasticMQ. Each test builds its Spring context from key/value pairs with
 * S3SqsTestSupport.context. A plain SDK client sets queues up and inspects them afterwards, so the
 * tests see what the facades actually sent, received, deleted or left. Bodies are JSON with type,
 * version and message fields, and routing to handlers follows the type and version pair.
 */
package com.branovex.aws.sqs;

import static com.branovex.aws.S3SqsTestSupport.context;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.model.CreateQueueRequest;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.branovex.aws.S3SqsTestSupport;
import com.branovex.aws.sqs.api.SqsFacadeException;
import com.branovex.aws.sqs.api.SqsMessageHandler;
import com.branovex.aws.sqs.api.SqsMessageHandlerResult;
import com.branovex.aws.sqs.api.SqsMessageType;
import com.branovex.aws.sqs.api.SqsReceiverFacadeRefresh;
import com.branovex.aws.sqs.api.SqsReceiverMessage;
import com.branovex.aws.sqs.api.SqsReceiverService;
import com.branovex.aws.sqs.api.SqsSenderFacade;
import com.branovex.aws.sqs.api.SqsSenderMessage;
import com.branovex.aws.sqs.impl.SqsReceiverServiceImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import examples.aws.CollectingSqsMessageHandler;
import examples.aws.LocalAwsServers;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * The SQS facades and the receiver service as the context wires them, against ElasticMQ. Each test has queues of
 * its own, picked by its own {@code queueUrlPatterns}.
 */
class SqsFacadesTest {

    /**
     * The two types differ in both name and version.
     */
    private static final SqsMessageType A = new SqsMessageType("A", "1.0");
    private static final SqsMessageType B = new SqsMessageType("B", "2.0");

    /**
     * The endpoint and raw client are shared by all tests; queues are not, since each test creates
     * its own names.
     */
    private static String endpoint;
    private static AmazonSQS sqs;

    @BeforeAll
    static void start() {
        endpoint = S3SqsTestSupport.sqsEndpoint();
        sqs = S3SqsTestSupport.sqsClient(endpoint);
    }

    @Test
    void senderSendsEachMessageAsJsonWithItsTypeAndVersion() {
        // The new queue's URL is passed to the context, and each context is closed by its try
        // block.
        final String queueUrl = sqs.createQueue("send-1").getQueueUrl();
        try (GenericXmlApplicationContext context = context("sqsEndpoint", endpoint, "queueUrl", queueUrl)) {
            context.getBean(SqsSenderFacade.class).sendMessages(Arrays.asList(message(A, "one"), message(B, "two"),
                    message(A, "three")));
        }
        // Bodies are sorted before comparing because a standard queue does not keep order.
        assertEquals(Arrays.asList(body(A, "one"), body(A, "three"), body(B, "two")),
                sqs.receiveMessage(new ReceiveMessageRequest(queueUrl).withMaxNumberOfMessages(10)).getMessages()
                        .stream().map(Message::getBody).sorted().collect(Collectors.toList()));
        // a FIFO queue refuses each entry, as none has a message group id
        final String fifoUrl = sqs.createQueue(new CreateQueueRequest("send-1.fifo")
                .addAttributesEntry("FifoQueue", "true")).getQueueUrl();
        try (GenericXmlApplicationContext context = context("sqsEndpoint", endpoint, "queueUrl", fifoUrl)) {
            // The refusal surfaces as the facade's own SqsFacadeException, not as an SDK error.
            assertThrows(SqsFacadeException.class, () -> context.getBean(SqsSenderFacade.class)
                    .sendMessages(Collections.singletonList(message(A, "one"))));
        }
    }

    @Test
    void receiverReceivesDeletesAndPurgesTheMatchingQueuesOfEachEndpoint() {
        // A second server gives a second SQS endpoint and stops when the try block closes.
        try (LocalAwsServers second = new LocalAwsServers()) {
            final String endpoint2 = second.startSqs();
            final AmazonSQS sqs2 = S3SqsTestSupport.sqsClient(endpoint2);
            final String queue1 = send(sqs, "recv-1", body(A, "one"));
            final String audit = send(sqs, "recv-audit", body(A, "audit"));
            final String queue2 = send(sqs2, "recv-2", body(B, "two"));
            // Both endpoints are passed comma-separated. The pattern picks recv-1 and recv-2 but
            // not recv-audit, whose message should survive every delete and purge.
            try (GenericXmlApplicationContext context = context("sqsEndpoints", endpoint + "," + endpoint2,
                    "queueUrlPatterns", ".*/recv-\\d+")) {
                final SqsReceiverFacadeRefresh receiver = context.getBean(SqsReceiverFacadeRefresh.class);
                // Each received message reports the endpoint and queue URL it came from.
                final List<SqsReceiverMessage> received = receiver.receiveMessages(10, 0);
                assertEquals(new HashSet<>(Arrays.asList(endpoint + " " + queue1 + " A 1.0 one",
                        endpoint2 + " " + queue2 + " B 2.0 two")), received.stream()
                        .map(m -> m.getEndpoint() + " " + m.getQueueUrl() + " " + describe(m)).collect(Collectors.toSet()));
                receiver.deleteMessages(received);
                // Both picked queues are empty after the delete, while the audit queue still holds
                // its message.
                assertEquals("0 0 1", left(sqs, queue1) + " " + left(sqs2, queue2) + " " + left(sqs, audit));

                // recv-3 is created after the receiver has listed its queue URLs.
                final String queue3 = send(sqs2, "recv-3", body(B, "three"));
                // The purge reaches only the queues listed earlier, so recv-3 keeps its message
                // until refreshQueueUrls lists the queues again.
                receiver.purgeQueue();
                assertEquals(1, left(sqs2, queue3));
                receiver.refreshQueueUrls();
                receiver.purgeQueue();
                // After the refresh the purge reaches recv-3 too, and recv-audit, which the
                // pattern does not match, keeps its message.
                assertEquals("0 1", left(sqs2, queue3) + " " + left(sqs, audit));
            }
        }
    }

    @Test
    void serviceHandsMessagesToTheHandlersOfTheirTypeAndVersionAndKeepsFailedOnes() {
        final String queueUrl = sqs.createQueue("service-1").getQueueUrl();
        try (GenericXmlApplicationContext context = context("sqsEndpoint", endpoint, "queueUrl", queueUrl,
                "queueUrlPatterns", ".*/service-1")) {
            // Of the five messages, two are A 1.0 and one B 2.0, which handlerA and handlerB take;
            // A 2.0 and C 1.0 match no handler's type and version.
            context.getBean(SqsSenderFacade.class).sendMessages(Arrays.asList(message(A, "a"), message(A, "a broken"),
                    message(B, "b"), message(new SqsMessageType("A", "2.0"), "a2"),
                    message(new SqsMessageType("C", "1.0"), "c")));
            context.getBean(SqsReceiverService.class).receive();
            // handlerA receives the broken message too, yet it stays on the queue, as the next
            // check shows.
            assertEquals("[A 1.0 a, A 1.0 a broken]", handled(context, "handlerA"));
            assertEquals("[B 2.0 b]", handled(context, "handlerB"));
            // the failed one and those of no handler's type stay
            assertEquals(Arrays.asList("A 1.0 a broken", "A 2.0 a2", "C 1.0 c"), describe(
                    context.getBean(SqsReceiverFacadeRefresh.class).receiveMessages(10, 3)));
            // left also counts in-flight messages, so the three just received by the check above
            // are counted.
            assertEquals(3, left(sqs, queueUrl));
        }
    }

    @Test
    void aHandlerThatThrowsKeepsEveryMessageOfItsType() {
        final String queueUrl = sqs.createQueue("throws-1").getQueueUrl();
        try (GenericXmlApplicationContext context = context("sqsEndpoint", endpoint, "queueUrl", queueUrl,
                "queueUrlPatterns", ".*/throws-1")) {
            context.getBean(SqsSenderFacade.class).sendMessages(Arrays.asList(message(A, "a1"), message(A, "a2"),
                    message(B, "b")));
            // The service is built by hand so that the A handler can be one that throws, while
            // handlerB comes from the context.
            final SqsReceiverServiceImpl service = new SqsReceiverServiceImpl();
            service.setSqsReceiverFacade(context.getBean(SqsReceiverFacadeRefresh.class));
            service.setMaximumNumberOfMessages(10);
            service.setMessageHandlers(Arrays.asList(new SqsMessageHandler() {
                @Override
                public SqsMessageHandlerResult handleMessages(final List<SqsReceiverMessage> sqsMessages) {
                    // The throw does not stop handlerB from running, and both A messages stay on
                    // the queue.
                    throw new IllegalStateException("handler down");
                }

                @Override
                public List<SqsMessageType> getHandlerTypes() {
                    return Collections.singletonList(A);
                }
            }, context.getBean("handlerB", SqsMessageHandler.class)));
            service.receive();
            assertEquals("[B 2.0 b]", handled(context, "handlerB"));
            // Two remain, a1 and a2, which no handler finished; b was handled and deleted.
            assertEquals(2, left(sqs, queueUrl));
        }
    }

    @Test
    void foreignBodiesAreDeletedAndNotReturned() {
        final String queueUrl = sqs.createQueue("foreign-1").getQueueUrl();
        // Three bodies that are not typed messages (not JSON, a JSON array, and an object whose
        // type is not a string) are sent raw, without the sender facade.
        Arrays.asList("not json", "[1, 2]", "{\"type\": {}}", body(A, "mine"))
                .forEach(body -> sqs.sendMessage(queueUrl, body));
        try (GenericXmlApplicationContext context = context("sqsEndpoint", endpoint, "queueUrlPatterns", ".*/foreign-1")) {
            assertEquals(Collections.singletonList("A 1.0 mine"),
                    describe(context.getBean(SqsReceiverFacadeRefresh.class).receiveMessages(10, 0)));
            // The one message left is mine, received but not deleted; the three foreign bodies
            // were deleted when they were received.
            assertEquals(1, left(sqs, queueUrl));
        }
    }

    @Test
    void queueUrlPatternsPickAQueueWhenAnyOfThemMatchesItsWholeUrl() {
        // x-pat-b1-x only contains a match, and pat-a2 only extends pat-a, so neither matches a
        // whole URL.
        final List<String> names = Arrays.asList("pat-a", "pat-a2", "pat-b1", "pat-c", "x-pat-b1-x");
        names.forEach(name -> send(sqs, name, body(A, name)));
        try (GenericXmlApplicationContext context = context("sqsEndpoint", endpoint, "queueUrlPatterns",
                ".*/pat-a,.*/pat-b\\d")) {
            assertEquals(Arrays.asList("A 1.0 pat-a", "A 1.0 pat-b1"),
                    describe(context.getBean(SqsReceiverFacadeRefresh.class).receiveMessages(10, 0)));
        }
    }

    private static SqsSenderMessage message(final SqsMessageType type, final String text) {
        // Each message gets a random UUID.
        return new SqsSenderMessage(UUID.randomUUID(), type, text);
    }

    private static String body(final SqsMessageType type, final String text) {
        // The text goes in unescaped; every text used in these tests is letters, digits, spaces
        // and dashes.
        return "{\"type\":\"" + type.getMessageType() + "\",\"version\":\"" + type.getVersion()
                + "\",\"message\":\"" + text + "\"}";
    }

    /**
     * Creates the queue under that name, sends one body to it, and returns the URL for later
     * checks.
     */
    private static String send(final AmazonSQS client, final String queueName, final String body) {
        final String queueUrl = client.createQueue(queueName).getQueueUrl();
        client.sendMessage(queueUrl, body);
        return queueUrl;
    }

    private static String describe(final SqsReceiverMessage message) {
        return message.getSqsMessageType().getMessageType() + " " + message.getSqsMessageType().getVersion() + " "
                + message.getMessage();
    }

    private static List<String> describe(final Collection<SqsReceiverMessage> messages) {
        // Sorted, so comparisons do not depend on the order in which messages are received.
        return messages.stream().map(SqsFacadesTest::describe).sorted().collect(Collectors.toList());
    }

    private static String handled(final GenericXmlApplicationContext context, final String handler) {
        // The bean must be a CollectingSqsMessageHandler; its handled messages are described,
        // sorted and rendered as a list string such as [B 2.0 b].
        return describe(context.getBean(handler, CollectingSqsMessageHandler.class).getHandled()).toString();
    }

    /** @return the messages left on the queue, visible or in flight */
    private static int left(final AmazonSQS client, final String queueUrl) {
        final Map<String, String> attributes = client.getQueueAttributes(queueUrl,
                Arrays.asList("ApproximateNumberOfMessages", "ApproximateNumberOfMessagesNotVisible")).getAttributes();
        return Integer.parseInt(attributes.get("ApproximateNumberOfMessages"))
                + Integer.parseInt(attributes.get("ApproximateNumberOfMessagesNotVisible"));
    }
}
