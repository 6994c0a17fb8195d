package examples.aws;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.elasticmq.rest.sqs.SQSRestServer;
import org.elasticmq.rest.sqs.SQSRestServerBuilder;

/**
 * Starts the served local servers the AWS example and the AWS tests talk to, each on a free port:
 * <ul>
 * <li>SQS: ElasticMQ, in this JVM, on localhost;</li>
 * <li>S3: S3Mock ({@code com.adobe.testing:s3mock:3.12.0}, classifier {@code exec}, a Spring Boot 3 fat jar). It runs
 * as its own java process, off this classpath. The pom's maven-dependency-plugin copies it to {@link #S3MOCK_JAR}
 * (phase generate-test-resources); the system property {@code s3mock.jar} points elsewhere.</li>
 * </ul>
 */
public final class LocalAwsServers implements AutoCloseable {

    public static final String S3MOCK_JAR = "target/s3mock/s3mock-exec.jar";

    private static final Pattern S3MOCK_HTTP_PORT = Pattern.compile("Jetty started on ports .*?(\\d+) \\(http/1\\.1\\)");
    private static final long S3MOCK_START_TIMEOUT_MILLIS = 180_000;

    private SQSRestServer sqsServer;
    private Process s3Process;
    private Path s3Root;

    // SQS

    /**
     * @return the endpoint of a new ElasticMQ server, {@code http://localhost:<port>}
     */
    public synchronized String startSqs() {
        sqsServer = SQSRestServerBuilder.withInterface("localhost").withDynamicPort().start();
        return "http://localhost:" + sqsServer.waitUntilStarted().localAddress().getPort();
    }

    // S3

    /**
     * @return the endpoint of a new S3Mock process, {@code http://127.0.0.1:<port>}, once it has started
     */
    public synchronized String startS3() throws IOException, InterruptedException {
        final File jar = new File(System.getProperty("s3mock.jar", S3MOCK_JAR));
        if (!jar.isFile()) {
            throw new IllegalStateException("No S3Mock jar at " + jar.getAbsolutePath() + ": run mvn test-compile first");
        }
        s3Root = Files.createTempDirectory("s3mock");
        final File log = s3Root.resolveSibling(s3Root.getFileName() + ".log").toFile();
        log.deleteOnExit();
        s3Process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-XX:TieredStopAtLevel=1", "-XX:+UseSerialGC", "-jar", jar.getAbsolutePath(),
                "--com.adobe.testing.s3mock.http-port=0", "--server.port=0", "--server.address=127.0.0.1",
                "--com.adobe.testing.s3mock.domain.root=" + s3Root, "--spring.main.lazy-initialization=true",
                "--spring.main.banner-mode=off")
                .redirectErrorStream(true).redirectOutput(log).start();
        final long deadline = System.currentTimeMillis() + S3MOCK_START_TIMEOUT_MILLIS;
        while (System.currentTimeMillis() < deadline && s3Process.isAlive()) {
            final String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            final Matcher matcher = S3MOCK_HTTP_PORT.matcher(output);
            if (output.contains("Started S3MockApplication") && matcher.find()) {
                return "http://127.0.0.1:" + matcher.group(1);
            }
            Thread.sleep(100);
        }
        close();
        throw new IllegalStateException("S3Mock did not start: "
                + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }

    @Override
    public synchronized void close() {
        if (sqsServer != null) {
            sqsServer.stopAndWait();
            sqsServer = null;
        }
        if (s3Process != null) {
            s3Process.destroy();
            try {
                if (!s3Process.waitFor(10, TimeUnit.SECONDS)) {
                    s3Process.destroyForcibly();
                }
            } catch (InterruptedException e) {
                s3Process.destroyForcibly();
                Thread.currentThread().interrupt();
            }
            s3Process = null;
            FileUtils.deleteQuietly(s3Root.toFile());
        }
    }
}
