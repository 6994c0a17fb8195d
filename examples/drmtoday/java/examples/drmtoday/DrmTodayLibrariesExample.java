/*
 * Runs the caller's side of each com.branovex.drmtoday utility on inputs built right here and
 * prints what comes back, one private method per section. main creates one temporary directory and
 * passes it to the two sections that touch files. It deletes that directory in a finally block.
 * The other sections keep all their state in locals. The sections run in a fixed order, and each
 * prints a "==" header before its output, so the console reads as a series of labelled blocks.
 */
package examples.drmtoday;

import com.branovex.drmtoday.rest.objects.OptData;
import com.branovex.drmtoday.rest.objects.ProfileType;
import com.branovex.drmtoday.rest.objects.crt.CustomerRightsToken;
import com.branovex.drmtoday.rest.objects.crt.OutputProtection;
import com.branovex.drmtoday.rest.objects.crt.Profile;
import com.branovex.drmtoday.rest.objects.crt.PurchaseProfile;
import com.branovex.drmtoday.rest.objects.crt.RentalProfile;
import com.branovex.drmtoday.rest.util.CustomerRightsTokenValidation;
import com.branovex.drmtoday.upfrontauth.AuthTokenAlgorithm;
import com.branovex.drmtoday.upfrontauth.AuthTokenUtils;
import com.branovex.drmtoday.upfrontauth.ParsedDTJwt;
import com.branovex.drmtoday.upfrontauth.ParsedDTJwtUtils;
import com.branovex.drmtoday.util.HashUtils;
import com.branovex.drmtoday.util.IOUtils;
import com.branovex.drmtoday.util.IvAesCtrCounterParameterSpec;
import com.branovex.drmtoday.util.KeyUtils;
import com.branovex.drmtoday.util.PathBuilder;
import com.branovex.drmtoday.util.UUIDHelper;
import com.branovex.drmtoday.util.UrlBuilder;
import com.branovex.drmtoday.util.Validator;
import com.branovex.drmtoday.util.command.Command;
import com.branovex.drmtoday.util.command.CommandUtils;
import com.branovex.drmtoday.util.enums.ValueEnum;
import com.branovex.drmtoday.util.file.AbstractFileMonitorListener;
import com.branovex.drmtoday.util.file.FileMonitor;
import com.branovex.drmtoday.util.function.ConjunctPredicate;
import com.branovex.drmtoday.util.hash.HashBuilder;
import com.branovex.drmtoday.util.hash.HashMethod;
import com.branovex.drmtoday.util.hash.HashType;
import com.branovex.drmtoday.util.jackson.JacksonObjectMapper;
import com.branovex.drmtoday.util.jackson.JacksonObjectMapperUtils;
import com.branovex.drmtoday.util.notifications.LoggingNotificationHandler;
import com.branovex.drmtoday.util.notifications.NotificationHandler;
import com.branovex.drmtoday.util.retry.ExponentialBackoffRetryDelayStrategy;
import com.branovex.drmtoday.util.retry.NoRetryDelayStrategy;
import com.branovex.drmtoday.util.retry.RandomExponentialBackoffRetryDelayStrategy;
import com.branovex.drmtoday.util.retry.RetryDelayStrategy;
import com.nimbusds.jose.crypto.MACVerifier;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Does a caller's part for each job of the {@code com.branovex.drmtoday} libraries on input it makes here, and
 * prints what the library computed. The ingest clients are run by the CLI against the DRMtoday stand-in (README).
 */
public final class DrmTodayLibrariesExample {

    /**
     * Shared by upfrontAuth and json, so the rental profiles built in both sections carry the same
     * instant.
     */
    private static final Date JAN_2030 = new Date(1893456000000L); // 2030-01-01T00:00:00Z

    private DrmTodayLibrariesExample() {
    }

    public static void main(final String[] args) throws Exception {
        // One directory serves the whole run. fileMonitor watches it while it is still empty, and
        // ioAndUuids writes lines.txt into it only after the monitor has stopped, so the monitor
        // never reports that file.
        final File dir = Files.createTempDirectory("drmtoday-example").toFile();
        try {
            upfrontAuth();
            validator();
            fileMonitor(dir);
            hashing();
            urls();
            ioAndUuids(dir);
            json();
            retryDelays();
            aesCtr();
            smallHelpers();
        } finally {
            // Runs even when a section throws, so the temporary files are removed on failure as
            // well.
            IOUtils.deleteDir(dir);
        }
    }

    private static void upfrontAuth() throws Exception {
        System.out.println("== upfront auth");
        final OptData optData = new OptData();
        optData.setMerchant("client-dev");
        optData.setSessionId("session-1");
        optData.setUserId("user-1");
        // Two rights tokens for the same user on different assets, one with a purchase profile and
        // one with a rental profile; the third auth token below carries both.
        final CustomerRightsToken purchase = new CustomerRightsToken("user-1", "acc-1", "asset-1", new PurchaseProfile(),
                null, null, new OutputProtection(), null, null);
        final CustomerRightsToken rental = new CustomerRightsToken("user-1", "acc-2", "asset-2",
                new RentalProfile(JAN_2030, 3600000L), null, null, null, null, null);
        // Each secret's length matches the hash size of the algorithm it is paired with below: 64
        // bytes is 512 bits, 48 is 384 and 32 is 256.
        final byte[] secret512 = KeyUtils.createRandomByteArray(64);
        final byte[] secret384 = KeyUtils.createRandomByteArray(48);
        final byte[] secret256 = KeyUtils.createRandomByteArray(32);
        // The first call names no algorithm, so the header printed for it shows whichever one the
        // library picks by default. The third call adds an extra claims map with appId and carries
        // both rights tokens.
        final String[] tokens = {
                AuthTokenUtils.createDTAuthToken(secret512, optData, purchase),
                AuthTokenUtils.createDTAuthToken(AuthTokenAlgorithm.HS384, secret384, optData, rental),
                AuthTokenUtils.createDTAuthToken(AuthTokenAlgorithm.HS256, secret256, optData,
                        Collections.<String, Object>singletonMap("appId", "example-app"), purchase, rental)};
        // Kept in step with tokens: secrets[i] must be the key that token i was signed with, or
        // its printed signature check comes out false.
        final byte[][] secrets = {secret512, secret384, secret256};
        for (int i = 0; i < tokens.length; i++) {
            final ParsedDTJwt parsed = new ParsedDTJwt(tokens[i]);
            // Each token gets a fresh MACVerifier built from its own secret. The merchant and
            // asset list are read from the parts the parser split out.
            System.out.println(parsed.jwt.getHeader().getAlgorithm() + ": signature valid="
                    + parsed.jwt.verify(new MACVerifier(secrets[i])) + ", merchant=" + parsed.optData.getMerchant()
                    + ", assets=" + assetIds(parsed.crts));
        }
        // Dumps the third token in full because it is the richest one, with the extra claim and
        // two rights tokens.
        System.out.println(ParsedDTJwtUtils.dumpParsedDTJwt(new ParsedDTJwt(tokens[2])));
        // Three validations follow: a complete purchase token, a rental whose profile is built
        // with no arguments, and a token with a null profile and a text in its fifth argument.
        // Each result is printed exactly as it is returned.
        System.out.println("purchase: " + CustomerRightsTokenValidation.validate(purchase));
        System.out.println("rental without expiry or duration: " + CustomerRightsTokenValidation.validate(
                new CustomerRightsToken("user-1", null, "asset-3", new RentalProfile(), null, null, null, null, null)));
        System.out.println("no profile: " + CustomerRightsTokenValidation.validate(
                new CustomerRightsToken("user-1", null, "asset-4", null, "forgot it", null, null, null, null)));
    }

    /**
     * Builds one assetId(profile) string per rights token from the profile's toString; string
     * concatenation turns a null profile into, for example, asset-4(null).
     */
    private static List<String> assetIds(final List<CustomerRightsToken> crts) {
        final List<String> ret = new ArrayList<>();
        for (final CustomerRightsToken crt : crts) {
            ret.add(crt.assetId + "(" + crt.profile + ")");
        }
        return ret;
    }

    private static void validator() {
        System.out.println("== Validator");
        // The inputs are a single space, a well-formed UUID, the same UUID with its last group one
        // hex digit short (11 instead of 12), a numeric string, and a 15-byte array checked
        // against a size of 16. collect() hands the results back as a list for the loop below.
        final List<Validator.Result> failures = Validator.build()
                .notBlank(" ", "merchant is blank")
                .isUUID("3f2504e0-4f89-41d3-9a0c-0305e82c3301", "keyId is no UUID")
                .isUUID("3f2504e0-4f89-41d3-9a0c-0305e82c330", "short keyId is no UUID")
                .isLong("42", "count is no number")
                .hasSize(new byte[15], 16)
                .collect();
        for (final Validator.Result failure : failures) {
            System.out.println("collected " + failure.getNr() + " " + failure.getMethod() + ": " + failure.getMessage());
        }
        try {
            // The check fails because 1 > 2 is false. The catch names only IllegalStateException,
            // the class passed to build, so any other exception type would leave this method.
            Validator.build(IllegalStateException.class).isTrue(1 > 2, "1 is not greater than 2").validate();
        } catch (IllegalStateException e) {
            System.out.println("validate() threw " + e);
        }
    }

    private static void fileMonitor(final File dir) throws Exception {
        System.out.println("== FileMonitor (polls every second)");
        // The listener's callbacks reach awaitEvent through a blocking queue, which lets this
        // thread wait for events that may arrive from another thread.
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final FileMonitor monitor = new FileMonitor(1, 0);
        monitor.addDir(new AbstractFileMonitorListener() {
            @Override
            protected void onFileNew(final File file) {
                events.add(file.getName() + " NEW");
            }

            @Override
            protected void onFileChangeStage1(final File file) {
                events.add(file.getName() + " UPDATING");
            }

            @Override
            protected void onFileChangeStage2(final File file) {
                events.add(file.getName() + " PENDING");
            }

            @Override
            protected void onFileChangeFinished(final File file) {
                events.add(file.getName() + " FINISHED");
            }

            @Override
            protected void onFileRemoved(final File file) {
                events.add(file.getName() + " REMOVED");
            }
        }, dir);
        try {
            final File file = new File(dir, "keys.csv");
            // Each step waits for its final event before the next one starts, so the events of
            // creation, change and removal are not mixed together.
            IOUtils.writeStringToFile(file, "UTF-8", "kid,key\n");
            awaitEvent(events, "keys.csv FINISHED");
            IOUtils.appendLineToFile(file, "3f2504e04f8941d39a0c0305e82c3301,00112233445566778899aabbccddeeff");
            // Moves the modification time 10 s past the value it had after the first write, so the
            // change shows in the timestamp even if the append lands within the same clock tick.
            file.setLastModified(file.lastModified() + 10000L);
            awaitEvent(events, "keys.csv FINISHED");
            IOUtils.safeDeleteFile(file);
            awaitEvent(events, "keys.csv REMOVED");
        } finally {
            // Stopped in finally so polling ends even when a step throws.
            monitor.stop();
        }
    }

    /**
     * Prints and discards every event until the expected one arrives, so intermediate ones such as
     * UPDATING or PENDING appear along the way. A poll that waits 10 s without an event returns
     * null, which is printed and ends the wait without an error. A missing event therefore does
     * not stop the run.
     */
    private static void awaitEvent(final BlockingQueue<String> events, final String expected) throws Exception {
        String event;
        do {
            event = events.poll(10, TimeUnit.SECONDS);
            System.out.println("listener got: " + event);
        } while (event != null && !event.equals(expected));
    }

    private static void hashing() throws Exception {
        System.out.println("== hashing of \"DRMtoday\"");
        final byte[] data = "DRMtoday".getBytes(StandardCharsets.UTF_8);
        // Loops over every HashType constant, so a newly added constant is printed here without
        // any change to this method.
        for (final HashType type : HashType.values()) {
            System.out.println(type + " hex " + HashBuilder.create(type).update(data).digestHex());
        }
        // "DRM" and "today" join into the same bytes as data, so this digest covers the same input
        // as the SHA256 line above, shown in base64 instead of hex.
        final HashMethod sha256 = HashBuilder.create(HashType.SHA256).update("DRM");
        sha256.update("today");
        System.out.println("SHA256 in two updates, base64 " + sha256.digestBase64());
        System.out.println("HashUtils MD5 base64 " + HashUtils.hashMD5Base64(data) + ", SHA512 base64 "
                + HashUtils.hashSHA512Base64(data));
        // The HMAC key is the UTF-8 bytes of "secret", and the message is the same data as the
        // plain hashes above.
        System.out.println("HMAC-SHA256 with key \"secret\", base64 " + HashUtils.createHMACHashBase64String(
                HashUtils.ALGORITHM_HMAC_SHA256, "secret".getBytes(StandardCharsets.UTF_8), data));
    }

    private static void urls() throws Exception {
        System.out.println("== UrlBuilder");
        // The base URL already holds a query, and the appended path has a doubled slash and a
        // trailing slash. The printed result shows how the builder joins these parts.
        final UrlBuilder url = new UrlBuilder("https://fe.test.drmtoday.com/frontend?merchant=client-dev")
                .appendPath("/api/keys/v2//ingest/")
                .appendParam("assetId", "asset-1");
        final String built = url.toURL().toString();
        System.out.println(built);
        // The four extract methods work on the finished string, not on the builder.
        System.out.println("protocol=" + UrlBuilder.extractProtocol(built) + " host=" + UrlBuilder.extractHost(built)
                + " path=" + UrlBuilder.extractPath(built) + " query=" + UrlBuilder.extractQuery(built));
        // Built from separate parts: a protocol, a host with a port, a path without a leading
        // slash, and a query. Printing uses the builder's toString.
        System.out.println(new UrlBuilder("http", "localhost:8080", "cas/v1/tickets", "service=ingest"));
        // Both segments carry stray slashes, so the output shows how PathBuilder joins them.
        System.out.println("PathBuilder: " + new PathBuilder("/frontend/").append("api").append("//cas/"));
    }

    private static void ioAndUuids(final File dir) throws Exception {
        System.out.println("== IOUtils and UUIDHelper");
        final File lines = new File(dir, "lines.txt");
        // The input has a padded entry, an empty line and asset-3, which is the entry passed as
        // the blacklist in the next call.
        IOUtils.writeStringCollectionToFile(lines, Arrays.asList(" asset-1 ", "", "asset-2", "asset-3"));
        final List<String> read = new ArrayList<>();
        IOUtils.readFileToStringCollection(lines, read, Collections.singletonList("asset-3"), "UTF-8", false, true);
        System.out.println("lines read (trimmed, no empty, asset-3 blacklisted): " + read);
        try {
            // Reads a 10-byte stream under a limit of 8. If the call returns instead of throwing,
            // nothing is printed for this case.
            IOUtils.toByteArray(new ByteArrayInputStream(new byte[10]), 8);
        } catch (IOException e) {
            System.out.println("10 bytes with a limit of 8: " + e.getMessage());
        }
        // The name has two dots, so the printed name and extension show at which dot the split
        // happens.
        final IOUtils.ParsedFilename parsed = IOUtils.splitFilename("movie.1080p.mp4");
        System.out.println("splitFilename: name=" + parsed.name + " extension=" + parsed.extension);
        // ArrayList is Serializable, so the list of lines read above can make the round trip; what
        // gets printed is the deserialized copy.
        System.out.println("serialized and back: " + IOUtils.deserializeObject(IOUtils.serializeObject(read)));

        // By the standard UUID layout, the third group starts with 4, which is version 4. The
        // fourth group starts with 9, whose leading bits 10 mark the RFC 4122 variant.
        final UUID keyId = UUID.fromString("3f2504e0-4f89-41d3-9a0c-0305e82c3301");
        final String hex = KeyUtils.byteArrayToHexString(UUIDHelper.asByteArray(keyId));
        final String base64 = UUIDHelper.asBase64(keyId);
        System.out.println(keyId + " as hex " + hex + ", as base64 " + base64);
        // One parser is given both the hex and the base64 form, so each call should yield the UUID
        // built from the text above.
        System.out.println("back from hex " + UUIDHelper.fromUUIDOrHexOrBase64String(hex) + ", from base64 "
                + UUIDHelper.fromUUIDOrHexOrBase64String(base64));
        System.out.println("version " + UUIDHelper.getUUIDVersion(keyId) + ", RFC 4122 variant "
                + UUIDHelper.isUUIDVariant(keyId) + ", random " + UUIDHelper.isRandomUUID(keyId));
        // Name-based UUIDs depend only on the name, so asset-1 gives the same values on every run.
        System.out.println("name based: md5 " + UUIDHelper.nameUuidMd5("asset-1") + ", sha1 "
                + UUIDHelper.nameUuidSha1("asset-1"));
    }

    private static void json() throws Exception {
        System.out.println("== JSON");
        // Uses the same JAN_2030 as the rental profile in upfrontAuth.
        final RentalProfile profile = new RentalProfile(JAN_2030, 3600000L);
        final String json = JacksonObjectMapperUtils.serializeObjectToJsonString(profile);
        // Reads the JSON back through the base type Profile and then compares it with the
        // RentalProfile that was written.
        final Profile back = JacksonObjectMapperUtils.deserializeObjectFromJsonString(json, Profile.class);
        System.out.println(json + " read back equal: " + profile.equals(back));
        // Both strings name the instant of JAN_2030: 01:00 at +01:00 is 00:00 UTC, and the second
        // string is the same moment written in Date.toString form with the UTC zone. Both should
        // print 2030-01-01T00:00:00Z.
        final Date[] dates = new JacksonObjectMapper()
                .readValue("[\"2030-01-01T01:00:00+01:00\", \"Tue Jan 01 00:00:00 UTC 2030\"]", Date[].class);
        System.out.println("dates read in ISO and in Date.toString() form: " + dates[0].toInstant() + " "
                + dates[1].toInstant());
    }

    private static void retryDelays() {
        System.out.println("== retry delays (ms) for retries 0..8");
        final RetryDelayStrategy[] strategies = {new ExponentialBackoffRetryDelayStrategy(),
                new RandomExponentialBackoffRetryDelayStrategy(), new NoRetryDelayStrategy()};
        for (final RetryDelayStrategy strategy : strategies) {
            final StringBuilder sb = new StringBuilder(strategy.getClass().getSimpleName()).append(':');
            // Retries 0 through 8 inclusive give nine delays per strategy line. Every strategy
            // gets null as the second argument.
            for (int retry = 0; retry <= 8; retry++) {
                sb.append(' ').append(strategy.getNextDelayMilliseconds(retry, null));
            }
            System.out.println(sb);
        }
    }

    private static void aesCtr() throws Exception {
        System.out.println("== AES/CTR with IvAesCtrCounterParameterSpec");
        // 32 hex digits give a 16-byte key, which means AES-128.
        final SecretKeySpec key = new SecretKeySpec(KeyUtils.hexStringToByteArray("00112233445566778899aabbccddeeff"), "AES");
        final IvAesCtrCounterParameterSpec iv = new IvAesCtrCounterParameterSpec(1L);
        final Cipher encrypt = Cipher.getInstance("AES/CTR/NoPadding");
        encrypt.init(Cipher.ENCRYPT_MODE, key, iv);
        // The text is 35 bytes, which spans three 16-byte blocks, so the counter has to advance
        // past its first value. CTR works as a stream mode, so NoPadding is accepted and the
        // cipher text is also 35 bytes, 70 hex digits.
        final byte[] cipherText = encrypt.doFinal("a key ingest of more than one block".getBytes(StandardCharsets.UTF_8));
        final Cipher decrypt = Cipher.getInstance("AES/CTR/NoPadding");
        // Decryption must start from the same counter as encryption, because CTR decrypts by
        // applying the same keystream again. A new spec is built from iv.getCounter() to reproduce
        // that starting point.
        decrypt.init(Cipher.DECRYPT_MODE, key, new IvAesCtrCounterParameterSpec(iv.getCounter()));
        System.out.println("counter " + iv.getCounter() + " iv " + KeyUtils.byteArrayToHexString(iv.getIV()));
        System.out.println("cipher text " + KeyUtils.byteArrayToHexString(cipherText));
        System.out.println("decrypted '" + new String(decrypt.doFinal(cipherText), StandardCharsets.UTF_8) + "'");
        // The no-argument constructor is used only to print a counter that differs from run to
        // run.
        System.out.println("a random counter: " + new IvAesCtrCounterParameterSpec().getCounter());
    }

    private static void smallHelpers() throws Exception {
        System.out.println("== small helpers");
        new LoggingNotificationHandler().handle(NotificationHandler.Level.WARN, "example", "key ingest",
                "3 keys rejected (this line goes to the log on stderr)");
        System.out.println("ProfileType value 1: " + ValueEnum.byValue(ProfileType.class, 1) + ", value 9 with default: "
                + ValueEnum.byValue(ProfileType.class, 9, ProfileType.NAME_UNKNOWN));
        // Both conditions must hold. The first sample is 32 lowercase hex digits and passes. The
        // second also has length 32 but ends in g, so the regex rejects it.
        final ConjunctPredicate<String> hexKey = new ConjunctPredicate<>(s -> s.length() == 32, s -> s.matches("[0-9a-f]*"));
        System.out.println("hex key predicate: " + hexKey.test("00112233445566778899aabbccddeeff") + " "
                + hexKey.test("00112233445566778899aabbccddeefg"));
        // Wraps a read of a file that does not exist, so call() throws.
        final Command<String, Exception> readMissing = Command.forCallable(
                () -> IOUtils.readStringFromFile(new File("no-such-file.txt"), "UTF-8"));
        try {
            readMissing.call();
        } catch (Exception e) {
            try {
                // The type argument lets the next catch name IOException. If what reaches this
                // point is not an IOException, it is not caught here and leaves smallHelpers,
                // while main's finally still deletes the directory.
                throw CommandUtils.<IOException>rethrowGeneric(e);
            } catch (IOException io) {
                System.out.println("checked exception handed back by CommandUtils: " + io.getClass().getSimpleName());
            }
        }
    }
}
