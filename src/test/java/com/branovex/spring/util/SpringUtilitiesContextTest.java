/*
 * Starts an SMTP test server and a Spring context from spring-example.xml once for all tests. The
 * context is pointed at a temporary properties file and the server's port through system
 * properties. Each test then drives one group of beans: layered properties, reloading of the
 * watched file, beans built from properties, namespaced messages, batching and logging processors,
 * the retrying executors, a per-thread stop watch and the mail senders. The retry tests check the
 * number of calls, the gaps between them and which exceptions are not retried.
 */
package com.branovex.spring.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branovex.drmtoday.util.RetryExecutorNoMoreRetriesException;
import com.branovex.drmtoday.util.notifications.NotificationHandler;
import com.branovex.spring.util.i18n.NameSpaceAwareResource;
import com.branovex.spring.util.i18n.NameSpaceAwareResourceLookup;
import com.branovex.spring.util.listprocessor.LoggingItemProcessor;
import com.branovex.spring.util.listprocessor.SafeItemProcessor;
import com.branovex.spring.util.mail.SafeMailSender;
import com.branovex.spring.util.stopwatch.HierachicalThreadLocalStopWatch;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import examples.spring.CollectingListProcessor;
import examples.spring.Product;

import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.task.AsyncTaskExecutor;
import org.springframework.core.task.TaskExecutor;
import org.springframework.mail.MailSendException;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Each job of the Spring utilities through the beans of the example's context, then the retry rules.
 */
class SpringUtilitiesContextTest {

    private static GreenMail greenMail;
    private static ClassPathXmlApplicationContext context;

    @BeforeAll
    static void start(@TempDir final Path dir) throws Exception {
        final Path file = dir.resolve("base.properties");
        Files.write(file, List.of("app.greeting=Hello", "app.host=keys.example.com", "app.port=8443"));
        // Port 0 lets the server choose a free port, which is then passed to the context.
        greenMail = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        // Set before the context is created, so its bean definitions can read them.
        System.setProperty("spring.example.dir", dir.toString());
        System.setProperty("spring.example.smtpPort", String.valueOf(greenMail.getSmtp().getPort()));
        context = new ClassPathXmlApplicationContext("spring-example.xml");
        // watchedFileIsReloaded waits for this change (the file monitor needs several seconds); no other test reads greeting
        final FileTime before = Files.getLastModifiedTime(file);
        Files.write(file, List.of("app.greeting=Hello again", "app.host=keys.example.com", "app.port=8443"));
        // The timestamp moves 2 s ahead so the monitor sees a change even if both writes fall in
        // the same timestamp tick.
        Files.setLastModifiedTime(file, FileTime.fromMillis(before.toMillis() + 2000));
    }

    @AfterAll
    static void stop() {
        // The context closes before the mail server it sends to.
        context.close();
        greenMail.stop();
    }

    @Test
    void layeredPropertiesReadAndReplace() {
        final PropertyService file = context.getBean("fileProperties", PropertyService.class);
        final PropertyService layered = context.getBean("layeredProperties", PropertyService.class);
        assertEquals("8443", file.getProperty("port"));
        // The file gives 8443, but the layered service gives 9443, so a layer over the file
        // overrides port.
        assertEquals("9443", layered.getProperty("port"));
        // Names that are not found, here user, are left out of the map.
        assertEquals(Map.of("host", "keys.example.com", "env", "staging"), layered.getProperties("host", "env", "user"));
        assertTrue(layered.hasAllProperties("host", "env"));
        assertFalse(file.hasAnyProperties("env", "user"));
        assertEquals("https://keys.example.com:9443/ on keys.example.com",
                layered.replacePropertyPlaceholders("https://${host}:${port}/ on ${host}"));
        assertEquals("keys.example.com:8443", file.replacePropertyPlaceholders("${host}:${port}"));
        // Each name is listed once, in first-seen order, although host occurs twice.
        assertEquals(List.of("host", "port"), PropertyHelper.extractPropertyPlaceholders("${host}:${port}/${host}"));
    }

    @Test
    void watchedFileIsReloaded() throws InterruptedException {
        final PropertyService file = context.getBean("fileProperties", PropertyService.class);
        final long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s for the change written in start to be reloaded.
        while (!"Hello again".equals(file.getProperty("greeting")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("Hello again", file.getProperty("greeting"));
    }

    @Test
    void beansFromProperties() {
        assertEquals(List.of("alpha.example.com", "beta.example.com", "gamma.example.com"), context.getBean("servers"));
        assertEquals("[Product{name=Plum, price=0.30}, Product{name=Cherry, price=0.05}]", context.getBean("items").toString());
        assertEquals(Map.of("apple", Map.of("name", "Apple", "price", "1.20"), "pear", Map.of("name", "Pear", "price", "0.80")),
                context.getBean("productLayers"));
        final Map<?, ?> byName = context.getBean("productsByName", Map.class);
        assertEquals("Product{name=Pear, price=0.80}", byName.get("pear").toString());
        // Only pear and apple are keyed by name.
        assertEquals(2, byName.size());
        final List<?> products = context.getBean("products", List.class);
        assertTrue(context.isTypeMatch("products", List.class));
        // Sorted, because the test fixes no order for the products list.
        assertEquals(List.of("Apple", "Pear"), products.stream().map(p -> ((Product) p).getName()).sorted().collect(Collectors.toList()));
    }

    @Test
    void messagesByNamespace() {
        final NameSpaceAwareResourceLookup lookup = context.getBean(NameSpaceAwareResourceLookup.class);
        assertEquals("Welcome, Alice!", lookup.lookupResource("welcome", new Object[] {"Alice"}, null));
        // The "errors:" prefix selects that namespace's messages and fills in the argument.
        assertEquals("Key kid-42 was not found", lookup.lookupResource("errors:notFound", new Object[] {"kid-42"}, null));
        // A key the namespace lacks comes back as the key itself.
        assertEquals("errors:other", lookup.lookupResource("errors:other"));
        final NameSpaceAwareResource unknown = lookup.lookupResourceObject("billing:due");
        assertEquals("billing:due", unknown.getMessage());
        // For an unknown namespace the key is the message, and isValidNamespace is false.
        assertFalse(unknown.isValidNamespace());
    }

    @Test
    @SuppressWarnings("unchecked")
    void batchingProcessorDeliversAllItemsInBatches() throws InterruptedException {
        final SafeItemProcessor<String> processor = context.getBean("batchingProcessor", SafeItemProcessor.class);
        final List<String> sent = List.of("a", "b", "c", "d");
        // Items go to batchCollector through the batching processor rather than straight away.
        sent.forEach(processor::process);
        // "d" only leaves on the 300 ms interval
        final List<List<String>> batches = context.getBean("batchCollector", CollectingListProcessor.class).awaitItems(4, 5000);
        assertEquals(sent, batches.stream().flatMap(List::stream).collect(Collectors.toList()));
        // Together the batches hold every item in sent order, with at most three per batch.
        assertTrue(batches.stream().allMatch(batch -> batch.size() <= 3), batches::toString);

        final StringWriter log = new StringWriter();
        final Logger logger = Logger.getLogger(LoggingItemProcessor.class);
        final WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        logger.setLevel(Level.INFO);
        logger.addAppender(appender);
        // The appender is attached only around this call, so the log holds just this item's
        // output.
        context.getBean("loggingProcessor", SafeItemProcessor.class).process("item-42");
        logger.removeAppender(appender);
        assertTrue(log.toString().contains("item-42"), log::toString);
    }

    @Test
    void retriesUntilSuccess() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        // Fails twice with IllegalStateException, so "ok" on the third call proves that exception
        // is retried.
        final Future<String> future = context.getBean("retryTaskExecutor", AsyncTaskExecutor.class).submit(() -> {
            if (calls.incrementAndGet() <= 2) {
                throw new IllegalStateException("busy");
            }
            return "ok";
        });
        assertEquals("ok", future.get(10, TimeUnit.SECONDS));
        assertEquals(3, calls.get());

        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch succeeded = new CountDownLatch(1);
        // The same retry rule for the scheduled executor; the latch marks the successful run.
        context.getBean("retryScheduledExecutor", TaskExecutor.class).execute(() -> {
            if (runs.incrementAndGet() <= 2) {
                throw new IllegalStateException("busy");
            }
            succeeded.countDown();
        });
        assertTrue(succeeded.await(10, TimeUnit.SECONDS));
        assertEquals(3, runs.get());
    }

    @Test
    void retryTaskExecutorGivesUpAfterTheRetriesWithTheDelaysAndRethrowsOthers() throws Exception {
        final AsyncTaskExecutor executor = context.getBean("retryTaskExecutor", AsyncTaskExecutor.class);
        final List<Long> callTimes = new ArrayList<>();
        final Future<Object> never = executor.submit(() -> {
            callTimes.add(System.nanoTime());
            throw new IllegalStateException("down");
        });
        final ExecutionException exhausted = assertThrows(ExecutionException.class, () -> never.get(10, TimeUnit.SECONDS));
        assertInstanceOf(RetryExecutorNoMoreRetriesException.class, exhausted.getCause());
        // Four calls are the first one plus three retries, after which the cause is
        // RetryExecutorNoMoreRetriesException.
        assertEquals(4, callTimes.size());
        // ExponentialBackoffRetryDelayStrategy(50, ...): 50, 100, 200 ms before the retries
        for (int i = 1; i < 4; i++) {
            final long gap = TimeUnit.NANOSECONDS.toMillis(callTimes.get(i) - callTimes.get(i - 1));
            assertTrue(gap >= 50L << (i - 1), "gap " + i + ": " + gap);
        }

        final AtomicInteger calls = new AtomicInteger();
        final Future<String> other = executor.submit(() -> {
            calls.incrementAndGet();
            throw new IllegalArgumentException("bad input");
        });
        final ExecutionException rethrown = assertThrows(ExecutionException.class, () -> other.get(10, TimeUnit.SECONDS));
        assertInstanceOf(IllegalArgumentException.class, rethrown.getCause());
        // IllegalArgumentException is not retried: one call, and the cause is the original
        // exception type.
        assertEquals(1, calls.get());
    }

    @Test
    void retryScheduledExecutorStopsAfterTheRetriesAndOnOtherExceptions() throws InterruptedException {
        final TaskExecutor executor = context.getBean("retryScheduledExecutor", TaskExecutor.class);
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch fourRuns = new CountDownLatch(4);
        executor.execute(() -> {
            runs.incrementAndGet();
            fourRuns.countDown();
            throw new IllegalStateException("down");
        });
        final AtomicInteger otherRuns = new AtomicInteger();
        executor.execute(() -> {
            otherRuns.incrementAndGet();
            throw new IllegalArgumentException("bad input");
        });
        // Both tasks are submitted before waiting, so the second runs alongside the first one's
        // retries.
        assertTrue(fourRuns.await(10, TimeUnit.SECONDS));
        Thread.sleep(500); // longer than the next delay (400 ms) would be
        // Exactly four runs, so no fifth run came after the last delay.
        assertEquals(4, runs.get());
        assertEquals(1, otherRuns.get());
    }

    @Test
    void stopWatchTimesNestedTasks() throws Exception {
        final HierachicalThreadLocalStopWatch stopWatch = context.getBean(HierachicalThreadLocalStopWatch.class);
        // The bean is shared, so leftovers on this thread are cleared before timing.
        stopWatch.cleanupThreadLocalResources();
        stopWatch.start("job");
        stopWatch.start("load");
        Thread.sleep(20);
        assertTrue(stopWatch.stop() >= 20);
        // Until the outermost task stops, getResult gives "Timing not yet finished".
        assertEquals("Timing not yet finished", stopWatch.getResult());
        stopWatch.start("store");
        stopWatch.stop();
        assertTrue(stopWatch.stop() >= 20);
        final String[] lines = stopWatch.getResult().split("\n");
        assertEquals("start: job", lines[2]);
        assertEquals("  start: load", lines[3]);
        assertTrue(lines[4].matches("  stop: load took: 0:00:\\d\\d\\.\\d{3}"), lines[4]);
        assertEquals("  start: store", lines[5]);
        assertTrue(lines[7].matches("stop: job took: 0:00:\\d\\d\\.\\d{3} childdiff: 0:00:\\d\\d\\.\\d{3}"), lines[7]);
        // another thread has a stop watch of its own
        final Callable<String> otherThread = () -> {
            stopWatch.start("other");
            stopWatch.stop();
            return stopWatch.getResult();
        };
        // Run on another thread, the watch holds only "other", never this thread's "job".
        assertFalse(context.getBean("taskExecutor", AsyncTaskExecutor.class).submit(otherThread).get().contains("job"));
    }

    @Test
    void mailArrivesThroughEachSender() throws Exception {
        final SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom("tools@example.com");
        message.setTo("ops@example.com");
        message.setSubject("safe");
        message.setText("first");
        context.getBean("safeMailSender", MailSender.class).send(message);
        message.setSubject("async");
        message.setText("second");
        context.getBean("asyncMailSender", MailSender.class).send(message);
        // The notification handler also sends mail, with the subject built from source and subject
        // as checked below.
        context.getBean(NotificationHandler.class).handle(NotificationHandler.Level.WARN, "ingest", "2 keys rejected", "third");
        assertTrue(greenMail.waitForIncomingEmail(10000, 3));
        // Keyed by subject in a TreeMap, because the asynchronous sender can change the arrival
        // order.
        final Map<String, String> received = new TreeMap<>();
        for (MimeMessage mail : greenMail.getReceivedMessages()) {
            received.put(mail.getSubject(), GreenMailUtil.getBody(mail).trim());
            assertEquals("ops@example.com", mail.getAllRecipients()[0].toString());
        }
        assertEquals(Map.of("safe", "first", "async", "second", "[drmtoday-tools] [ingest] 2 keys rejected", "third"), received);
    }

    @Test
    void safeMailSenderKeepsSendErrorsFromTheCaller() throws Exception {
        final JavaMailSenderImpl unreachable = new JavaMailSenderImpl();
        unreachable.setHost("localhost");
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket only picks a free port and is closed again, so nothing listens there.
            unreachable.setPort(socket.getLocalPort());
        }
        final SimpleMailMessage message = new SimpleMailMessage();
        message.setTo("ops@example.com");
        message.setText("lost");
        assertThrows(MailSendException.class, () -> unreachable.send(message));
        final SafeMailSender safe = new SafeMailSender();
        safe.setMailSender(unreachable);
        // The same failure the direct send throws stays inside SafeMailSender.
        assertDoesNotThrow(() -> safe.send(message));
    }
}
