/*
 * Stands in for the AWS services that no served package emulates: SimpleDB, CloudWatch, ElastiCache, EC2 and
 * Elastic Beanstalk, as far as the facades of com.branovex.aws call them. One JDK HTTP server on localhost answers
 * plain HTTP (for the clients given an endpoint) and, on a second port, HTTPS with a self-signed key made at start by
 * the JDK's keytool (for the EC2 and Elastic Beanstalk clients, which take no endpoint: the test classpath's
 * com/amazonaws/partitions/override/endpoints.json sends them to https://localhost:18443/<region>, see HTTPS_PORT;
 * run them with -Dcom.amazonaws.sdk.disableCertChecking=true). Everything is kept in memory.
 *
 * A request goes by what it is: CloudWatch (RPC v2 CBOR) by its path, the query-protocol services by their Version
 * parameter. The region is the one a path prefix names (/eu-west-1/...: the endpoints file gives each region one, as
 * the SDK signs every request to the host localhost with the region us-east-1, whatever region the client is
 * configured with), else the one in the request's SigV4 credential scope (us-east-1 for SimpleDB's SigV2).
 */
package stubs.aws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The AWS stand-in server; {@link #main} runs it until stopped.
 */
public final class AwsStandIn implements AutoCloseable {

    /**
     * The HTTPS port that com/amazonaws/partitions/override/endpoints.json (examples/aws/resources) names for EC2 and
     * Elastic Beanstalk.
     */
    public static final int HTTPS_PORT = 18443;

    /** The HTTP port {@link #main} takes when given none. */
    public static final int DEFAULT_HTTP_PORT = 18080;

    private static final Logger LOGGER = LoggerFactory.getLogger(AwsStandIn.class);
    private static final Pattern REGION_PATH = Pattern.compile("/([a-z]{2}(?:-[a-z]+)+-\\d+)(/.*)");
    private static final Pattern CREDENTIAL_SCOPE = Pattern.compile("Credential=[^/]*/\\d{8}/([^/]+)/");
    private static final String KEY_PASSWORD = "stand-in";

    static {
        // answers go out at once, not 40 ms later (Nagle's algorithm against delayed ACKs); read once per JVM
        System.setProperty("sun.net.httpserver.nodelay", "true");
    }

    private final SimpleDbStandIn simpleDb = new SimpleDbStandIn();
    private final CloudWatchStandIn cloudWatch = new CloudWatchStandIn();
    private final ResourcesStandIn resources = new ResourcesStandIn();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer http;
    private HttpsServer https;

    private AwsStandIn() {
    }

    /**
     * Starts the stand-in on localhost.
     *
     * @param httpPort  the HTTP port, 0 for a free one
     * @param httpsPort the HTTPS port (normally {@link #HTTPS_PORT}), or -1 for no HTTPS
     */
    public static AwsStandIn start(final int httpPort, final int httpsPort) throws Exception {
        final AwsStandIn standIn = new AwsStandIn();
        try {
            standIn.http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
            standIn.serve(standIn.http);
            if (httpsPort >= 0) {
                standIn.https = HttpsServer.create(new InetSocketAddress("localhost", httpsPort), 0);
                standIn.https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
                standIn.serve(standIn.https);
            }
        } catch (Exception e) {
            standIn.close();
            throw e;
        }
        return standIn;
    }

    /**
     * @param args optional HTTP port (default {@value #DEFAULT_HTTP_PORT}) and HTTPS port (default
     *             {@value #HTTPS_PORT})
     */
    public static void main(final String[] args) throws Exception {
        final AwsStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT,
                args.length > 1 ? Integer.parseInt(args[1]) : HTTPS_PORT);
        System.out.println("AWS stand-in (SimpleDB, CloudWatch, ElastiCache, EC2, Elastic Beanstalk) on "
                + standIn.getHttpUrl() + " and " + standIn.getHttpsUrl() + "; Ctrl-C stops it");
        Thread.currentThread().join();
    }

    /**
     * @return {@code http://localhost:<port>}
     */
    public String getHttpUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    /**
     * @return {@code https://localhost:<port>}, null without HTTPS
     */
    public String getHttpsUrl() {
        return https == null ? null : "https://localhost:" + https.getAddress().getPort();
    }

    @Override
    public void close() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        executor.shutdownNow();
    }

    private void serve(final HttpServer server) {
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    private void handle(final HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            final byte[] body = exchange.getRequestBody().readAllBytes();
            final Matcher regionPath = REGION_PATH.matcher(exchange.getRequestURI().getPath());
            final String region = regionPath.matches() ? regionPath.group(1)
                    : region(exchange.getRequestHeaders().getFirst("Authorization"));
            final String path = regionPath.matches() ? regionPath.group(2) : exchange.getRequestURI().getPath();
            if (path.startsWith(CloudWatchStandIn.PATH)) {
                reply = cloudWatch.handle(region, path.substring(CloudWatchStandIn.PATH.length()), body);
            } else {
                final Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
                params.putAll(form(new String(body, StandardCharsets.UTF_8)));
                final String version = String.valueOf(params.get("Version"));
                if (SimpleDbStandIn.VERSION.equals(version)) {
                    reply = simpleDb.handle(params);
                } else {
                    reply = resources.handle(region, version, params);
                }
            }
        } catch (RuntimeException | Error e) {
            LOGGER.error("Stand-in failed on " + exchange.getRequestURI(), e);
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    private static String region(final String authorization) {
        final Matcher matcher = CREDENTIAL_SCOPE.matcher(authorization == null ? "" : authorization);
        return matcher.find() ? matcher.group(1) : "us-east-1";
    }

    private static Map<String, String> form(final String encoded) {
        final Map<String, String> params = new LinkedHashMap<>();
        for (NameValuePair pair : URLEncodedUtils.parse(encoded, StandardCharsets.UTF_8)) {
            params.put(pair.getName(), StringUtils.defaultString(pair.getValue()));
        }
        return params;
    }

    private static SSLContext selfSignedContext() throws Exception {
        final Path dir = Files.createTempDirectory("aws-stand-in");
        final File keyStoreFile = dir.resolve("stand-in.p12").toFile();
        try {
            final Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                    "-keystore", keyStoreFile.getPath(), "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD)
                    .redirectErrorStream(true).start();
            final String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed: " + output);
            }
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStoreFile)) {
                keyStore.load(in, KEY_PASSWORD.toCharArray());
            }
            final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, KEY_PASSWORD.toCharArray());
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } finally {
            Files.deleteIfExists(keyStoreFile.toPath());
            Files.deleteIfExists(dir);
        }
    }

    /**
     * An error the stand-in answers, as the service would: HTTP status, error code and message.
     */
    static final class Fault extends RuntimeException {

        private static final long serialVersionUID = 1L;

        final int status;
        final String code;

        Fault(final int status, final String code, final String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /**
     * A response: status, content type, body and extra headers.
     */
    static final class Reply {

        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(final int status, final String contentType, final byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply xml(final int status, final CharSequence xml) {
            return new Reply(status, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml)
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Appends {@code <name>text</name>}, the text XML-escaped; nothing for a null text.
     */
    static StringBuilder element(final StringBuilder xml, final String name, final Object text) {
        if (text != null) {
            xml.append('<').append(name).append('>').append(String.valueOf(text).replace("&", "&amp;")
                    .replace("<", "&lt;").replace(">", "&gt;")).append("</").append(name).append('>');
        }
        return xml;
    }

    static String requestId() {
        return UUID.randomUUID().toString();
    }
}
