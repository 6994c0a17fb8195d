/*
 * Builds a throwaway environment, loads spring-example.xml and drives each Spring utility bean
 * through it, printing a numbered line per step. main writes a properties file into a temporary
 * directory and starts a GreenMail SMTP server on a free port. It publishes both locations as
 * system properties before creating the context, which is the only way this code passes them in.
 * properties rewrites the file and returns a timestamp, and watch runs last so the earlier steps
 * give the reload time to happen. The context closes with its try block, and the mail server stops
 * in finally.
 */
package examples.spring;

import com.branovex.drmtoday.util.notifications.NotificationHandler;
import com.branovex.spring.util.PropertyHelper;
import com.branovex.spring.util.PropertyService;
import com.branovex.spring.util.i18n.NameSpaceAwareResource;
import com.branovex.spring.util.i18n.NameSpaceAwareResourceLookup;
import com.branovex.spring.util.listprocessor.LoggingItemProcessor;
import com.branovex.spring.util.listprocessor.SafeItemProcessor;
import com.branovex.spring.util.stopwatch.HierachicalThreadLocalStopWatch;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.internet.MimeMessage;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.task.AsyncTaskExecutor;
import org.springframework.core.task.TaskExecutor;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;

/**
 * Runs each job of the Spring utilities ({@code com.branovex.spring.util}) through the beans of
 * {@code spring-example.xml} on input it makes, and prints the results. The mail goes to a GreenMail SMTP server
 * that this example starts on localhost, on a free port.
 */
public final class SpringUtilitiesExample {

    private SpringUtilitiesExample() {
    }

    public static void main(final String[] args) throws Exception {
        final Path dir = Files.createTempDirectory("spring-example");
        final Path file = dir.resolve("base.properties");
        Files.write(file, Arrays.asList("app.greeting=Hello from the file", "app.host=keys.example.com", "app.port=8443"));
        // Port 0 asks for a free port; the real port is read back from getSmtp() once the server
        // has started.
        final GreenMail greenMail = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        // Must come before the ClassPathXmlApplicationContext constructor below, because that
        // constructor loads and refreshes the context straight away.
        System.setProperty("spring.example.dir", dir.toString());
        System.setProperty("spring.example.smtpPort", String.valueOf(greenMail.getSmtp().getPort()));
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("spring-example.xml")) {
            final long changed = properties(context, file);
            beans(context);
            messages(context);
            batching(context);
            retries(context);
            stopWatch(context);
            mail(context, greenMail);
            watch(context, changed);
        } finally {
            greenMail.stop();
        }
    }

    private static long properties(final ClassPathXmlApplicationContext context, final Path file) throws Exception {
        final PropertyService fileProperties = context.getBean("fileProperties", PropertyService.class);
        final PropertyService layered = context.getBean("layeredProperties", PropertyService.class);
        // ${host} appears twice, so the extracted list and both replacements show how a repeated
        // placeholder is handled.
        final String template = "https://${host}:${port}/ingest on ${host}";
        System.out.println("1. file: port=" + fileProperties.getProperty("port") + " env=" + fileProperties.getProperty("env"));
        System.out.println("   file and map (the map wins): port=" + layered.getProperty("port") + " env=" + layered.getProperty("env")
                + " greeting=" + layered.getProperty("greeting"));
        System.out.println("   placeholders of " + template + ": " + PropertyHelper.extractPropertyPlaceholders(template));
        System.out.println("   replaced from the file: " + fileProperties.replacePropertyPlaceholders(template));
        System.out.println("   replaced from file and map: " + layered.replacePropertyPlaceholders(template));
        // ${user} has no value in the file. The catch prints the message if replacement rejects
        // the template, and nothing is printed if it returns normally.
        try {
            layered.replacePropertyPlaceholders("${user}@${host}");
        } catch (IllegalArgumentException e) {
            System.out.println("   ${user}@${host}: " + e.getMessage());
        }
        // Rewrites the file with only the greeting changed. The timestamp returned is taken after
        // the write, and watch measures the reload delay from it.
        Files.write(file, Arrays.asList("app.greeting=Hello again", "app.host=keys.example.com", "app.port=8443"));
        return System.currentTimeMillis();
    }

    private static void beans(final ClassPathXmlApplicationContext context) {
        System.out.println("2. servers: " + context.getBean("servers"));
        System.out.println("   items: " + context.getBean("items"));
        System.out.println("   product layers: " + context.getBean("productLayers"));
        System.out.println("   products by name: " + context.getBean("productsByName"));
        System.out.println("   products: " + context.getBean("products"));
    }

    private static void messages(final ClassPathXmlApplicationContext context) {
        final NameSpaceAwareResourceLookup lookup = context.getBean(NameSpaceAwareResourceLookup.class);
        // The argument array fills the message's parameter; the third argument is left null in
        // both lookups.
        System.out.println("3. welcome: " + lookup.lookupResource("welcome", new Object[] {"Alice"}, null));
        System.out.println("   errors:notFound: " + lookup.lookupResource("errors:notFound", new Object[] {"kid-42"}, null));
        // billing is a namespace that is looked up without a matching entry being expected; the
        // printed flag reports whether the lookup found it.
        final NameSpaceAwareResource unknown = lookup.lookupResourceObject("billing:due");
        System.out.println("   billing:due: " + unknown.getMessage() + " (namespace found: " + unknown.isValidNamespace() + ")");
    }

    /**
     * getBean with a raw class returns a raw SafeItemProcessor, so the assignment to a
     * String-typed variable needs the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    private static void batching(final ClassPathXmlApplicationContext context) throws InterruptedException {
        final SafeItemProcessor<String> processor = context.getBean("batchingProcessor", SafeItemProcessor.class);
        // Seven items in batches of three give 3 + 3 + 1. The last single item only goes out on
        // the interval, so the wait below allows 5 s.
        for (int i = 1; i <= 7; i++) {
            processor.process("item" + i);
        }
        final CollectingListProcessor<String> collector = context.getBean("batchCollector", CollectingListProcessor.class);
        // awaitItems returns whatever batches arrived, even if 7 items were not reached before the
        // timeout.
        System.out.println("4. batches of 3, the rest on the interval: " + collector.awaitItems(7, 5000));
        // Raises the logger to INFO before the call so the processor's log line is not filtered
        // out.
        org.apache.log4j.Logger.getLogger(LoggingItemProcessor.class).setLevel(org.apache.log4j.Level.INFO);
        context.getBean("loggingProcessor", SafeItemProcessor.class).process("logged item");
        System.out.println("   LoggingItemProcessor logged \"logged item\" (on stderr)");
    }

    private static void retries(final ClassPathXmlApplicationContext context) throws Exception {
        final AsyncTaskExecutor executor = context.getBean("retryTaskExecutor", AsyncTaskExecutor.class);
        final AtomicInteger calls = new AtomicInteger();
        final Future<String> flaky = executor.submit(() -> {
            if (calls.incrementAndGet() < 3) {
                throw new IllegalStateException("busy");
            }
            return "done";
        });
        // calls is read only after get returns, so it counts every attempt up to the first
        // success: calls 1 and 2 throw and call 3 returns, giving 3.
        System.out.println("5. AsyncRetryTaskExecutor, fails twice: " + flaky.get(10, TimeUnit.SECONDS) + " after " + calls + " calls");
        final AtomicInteger neverCalls = new AtomicInteger();
        final Future<String> never = executor.submit(() -> {
            neverCalls.incrementAndGet();
            throw new IllegalStateException("down");
        });
        // Only ExecutionException is caught. A TimeoutException from get is not caught here and
        // leaves main.
        try {
            never.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            System.out.println("   never succeeds: " + e.getCause().getMessage() + " after " + neverCalls + " calls");
        }

        final TaskExecutor scheduled = context.getBean("retryScheduledExecutor", TaskExecutor.class);
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch succeeded = new CountDownLatch(1);
        // The same fail-twice pattern as above, but execute returns nothing, so a latch marks the
        // successful third run.
        scheduled.execute(() -> {
            if (runs.incrementAndGet() < 3) {
                throw new IllegalStateException("busy");
            }
            succeeded.countDown();
        });
        // await returns false if no run has succeeded within 10 s, and runs then shows how far the
        // retries got.
        System.out.println("   AsyncRetryScheduledExecutorService, fails twice: succeeded="
                + succeeded.await(10, TimeUnit.SECONDS) + " on run " + runs);
        final AtomicInteger neverRuns = new AtomicInteger();
        // Waits for four runs; the result of await is ignored. The sleep afterwards lets any
        // further run show up in neverRuns before it is printed.
        final CountDownLatch lastRun = new CountDownLatch(4);
        scheduled.execute(() -> {
            neverRuns.incrementAndGet();
            lastRun.countDown();
            throw new IllegalStateException("down");
        });
        lastRun.await(10, TimeUnit.SECONDS);
        Thread.sleep(500);
        System.out.println("   never succeeds: given up after " + neverRuns + " runs");
    }

    private static void stopWatch(final ClassPathXmlApplicationContext context) throws InterruptedException {
        final HierachicalThreadLocalStopWatch stopWatch = context.getBean(HierachicalThreadLocalStopWatch.class);
        // The starts nest: load and store run inside job, and each stop closes the most recent
        // open start.
        stopWatch.start("job");
        stopWatch.start("load");
        Thread.sleep(20);
        stopWatch.stop();
        stopWatch.start("store");
        Thread.sleep(30);
        stopWatch.stop();
        // The third stop closes job, so the total covers both sleeps, at least about 20 + 30 = 50
        // ms.
        final long total = stopWatch.stop();
        // Indents every line of the multi-line result under the step's heading.
        System.out.println("6. job took " + total + " ms:" + stopWatch.getResult().replace("\n", "\n   "));
    }

    private static void mail(final ClassPathXmlApplicationContext context, final GreenMail greenMail) throws Exception {
        final SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom("tools@example.com");
        message.setTo("ops@example.com");
        message.setSubject("sent by SafeMailSender");
        message.setText("first mail");
        context.getBean("safeMailSender", MailSender.class).send(message);
        // The same message object is reused, with its subject and text changed for the second
        // sender.
        message.setSubject("sent by AsyncMailSender");
        message.setText("second mail");
        context.getBean("asyncMailSender", MailSender.class).send(message);
        context.getBean(NotificationHandler.class).handle(NotificationHandler.Level.WARN, "ingest", "2 keys rejected", "third mail");
        // The return value is ignored. After at most 10 s, whatever mails have arrived are
        // printed, whether or not all three came.
        greenMail.waitForIncomingEmail(10000, 3);
        System.out.println("7. mails received by the SMTP server on localhost:");
        for (MimeMessage received : greenMail.getReceivedMessages()) {
            System.out.println("   " + received.getSubject() + ": " + GreenMailUtil.getBody(received).trim());
        }
    }

    private static void watch(final ClassPathXmlApplicationContext context, final long changed) throws InterruptedException {
        final PropertyService fileProperties = context.getBean("fileProperties", PropertyService.class);
        // Polls every 200 ms until the rewritten greeting appears or 20 s have passed since the
        // rewrite.
        while (!"Hello again".equals(fileProperties.getProperty("greeting")) && System.currentTimeMillis() - changed < 20000) {
            Thread.sleep(200);
        }
        // Integer division truncates the delay, so 3,900 ms prints as 3 s.
        System.out.println("1. (watched file) greeting=" + fileProperties.getProperty("greeting") + ", reloaded "
                + (System.currentTimeMillis() - changed) / 1000 + " s after the change");
    }
}
