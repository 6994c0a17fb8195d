/*
 * Finds out which access key an SQS sender facade signs with by reading the Authorization header
 * its request carries. A loopback HTTP server records each header and answers 400, so each send
 * fails with SqsFacadeException after its request has been captured. The aws.accessKeyId and
 * aws.secretKey system properties give the default chain something to find in the blank-key case,
 * and they are cleared and the server stopped whatever the outcome.
 */
package com.branovex.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.branovex.aws.sqs.api.SqsFacadeException;
import com.branovex.aws.sqs.api.SqsMessageType;
import com.branovex.aws.sqs.api.SqsSenderFacade;
import com.branovex.aws.sqs.api.SqsSenderMessage;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * The credentials a facade signs with: the keys given to {@code SpringAWSCredentialsBeanFactory}, or, with blank keys,
 * the SDK's default chain. A local HTTP server keeps each request's Authorization header and refuses it.
 */
class SpringAWSCredentialsBeanFactoryTest {

    /**
     * Captures the access key of a Signature Version 4 header: "Credential=given-key/..." gives
     * "given-key".
     */
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/]+)/");

    @Test
    void facadesSignWithTheGivenKeysOrWithBlankKeysWithTheDefaultChain() throws Exception {
        // Copy-on-write because the server's handler thread adds while the test thread clears and
        // reads.
        final List<String> authorizations = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, read back from getAddress below.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            // Length -1 sends no body; the 400 makes the send fail without any queue behind it.
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("aws.accessKeyId", "chain-key");
        System.setProperty("aws.secretKey", "chain-secret");
        try {
            final String endpoint = "http://localhost:" + server.getAddress().getPort();
            assertEquals("given-key", accessKeyUsed(endpoint, authorizations, "given-key", "given-secret"));
            // Blank keys (" " and "") must make the factory fall back to the default chain; the
            // expected key is taken from that chain itself, since environment credentials it
            // checks first would win over the chain-key property set above.
            assertEquals(DefaultAWSCredentialsProviderChain.getInstance().getCredentials().getAWSAccessKeyId(),
                    accessKeyUsed(endpoint, authorizations, " ", ""));
        } finally {
            System.clearProperty("aws.accessKeyId");
            System.clearProperty("aws.secretKey");
            server.stop(0);
        }
    }

    private static String accessKeyUsed(final String endpoint, final List<String> authorizations, final String accessKey,
                                        final String secretKey) {
        // Cleared so that get(0) below is the first request of this context.
        authorizations.clear();
        try (GenericXmlApplicationContext context = S3SqsTestSupport.context("accessKey", accessKey, "secretKey", secretKey,
                "sqsEndpoint", endpoint, "queueUrl", endpoint + "/000000000000/queue")) {
            final SqsSenderFacade sender = context.getBean(SqsSenderFacade.class);
            // The context is closed before the header is read, so the recorded request is complete
            // by then.
            assertThrows(SqsFacadeException.class, () -> sender.sendMessages(Collections.singletonList(
                    new SqsSenderMessage(UUID.randomUUID(), new SqsMessageType("A", "1.0"), "m"))));
        }
        final Matcher matcher = CREDENTIAL.matcher(authorizations.get(0));
        // Without a Credential= part the whole header is returned, so the failing assertion shows
        // what was sent.
        return matcher.find() ? matcher.group(1) : authorizations.get(0);
    }
}
