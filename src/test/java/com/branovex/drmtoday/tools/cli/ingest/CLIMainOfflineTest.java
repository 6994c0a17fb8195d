/*
 * Runs CLIMain.main in-process for its offline commands and checks what they print; run captures
 * the output by swapping System.out for a buffer and restoring it afterwards. It covers random
 * key, key-seed and key-id generation, key derivation from a seed for one key id or for every key
 * id in a manifest, key-id byte-order conversion and analysis, conversion between text forms of
 * binary data, and creating and validating upfront-auth JWTs. One test starts a separate JVM
 * instead, because a missing required option ends the program with an exit status.
 */
package com.branovex.drmtoday.tools.cli.ingest;

import com.branovex.drmtoday.rest.objects.crt.PurchaseProfile;
import com.branovex.drmtoday.rest.objects.crt.RentalProfile;
import com.branovex.drmtoday.upfrontauth.ParsedDTJwt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The offline jobs of {@link CLIMain}, run as the program runs them, checking what they print.
 * Expected keys were computed with python (hashlib) after the published PlayReady key-seed algorithm.
 */
class CLIMainOfflineTest {

    /**
     * Key seed passed with -k; with key id 3f2504e0-4f89-41d3-9a0c-0305e82c3301 it derives KEY.
     */
    private static final String SEED = "XVBovsmzhP9gRIZxWfFta3VVRPzVEWmJsazEJ46I";
    private static final String KEY = "42a032de9a7df6485a510ec4caf87fa8";
    /**
     * 64 characters; the token tests show the signing algorithm follows the secret's length: HS256
     * for this one, HS512 for SECRET_64, which is twice as long.
     */
    private static final String SECRET_32 = "ab".repeat(32);
    private static final String SECRET_64 = "cd".repeat(64);

    /**
     * Also used by CLIMainServerTest. System.out is global, so output is only captured reliably
     * while one command runs at a time.
     */
    static String run(String... args) throws Exception {
        final PrintStream original = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            CLIMain.main(args);
        } finally {
            System.setOut(original);
        }
        // Trimmed so expected text needs no trailing line break.
        return out.toString(StandardCharsets.UTF_8).trim();
    }

    @Test
    void genKeyGenKeySeedGenKeyIdPrintRandomValuesOfTheirSize() throws Exception {
        // 32 lowercase hex characters, i.e. 16 bytes.
        assertTrue(run("genKey").matches("[0-9a-f]{32}"));
        // 30 bytes, the seed length that derivation uses, as the last row of the next table shows.
        assertEquals(30, Base64.getDecoder().decode(run("genKeySeed", "--outputFormat", "B64")).length);
        // Version 4 marks a random UUID.
        assertEquals(4, UUID.fromString(run("genKeyId")).version());
    }

    /**
     * Each row gives the same key id in the byte order its command expects: BE and the plain
     * command take the UUID as written, LE the form with the first three groups byte-reversed. The
     * last row gives that id in base64 and adds ten bytes to the seed, yet derives the same KEY.
     */
    @ParameterizedTest
    @CsvSource({
            "genKeyFromKeySeedBE, 3f2504e0-4f89-41d3-9a0c-0305e82c3301, UUID, " + SEED,
            "genKeyFromKeySeed, 3f2504e0-4f89-41d3-9a0c-0305e82c3301, UUID, " + SEED,
            "genKeyFromKeySeedLE, e004253f-894f-d341-9a0c-0305e82c3301, UUID, " + SEED,
            // key id as base64 (the default), seed of 40 bytes of which only the first 30 count
            "genKeyFromKeySeedLE, 4AQlP4lP00GaDAMF6CwzAQ==, B64, " + SEED + "AAECAwQFBgcICQ==",
    })
    void genKeyFromKeySeed(String command, String keyId, String keyIdFormat, String seed) throws Exception {
        final String out = run(command, "-i", keyId, "--keyidInputFormat", keyIdFormat, "-k", seed);
        // Both byte orders of the key id are printed whichever order was given, and the key comes
        // last.
        assertTrue(out.contains("keyId Big Endian: (HEX): 3f2504e04f8941d39a0c0305e82c3301"), out);
        assertTrue(out.contains("keyId Little Endian: (HEX): e004253f894fd3419a0c0305e82c3301"), out);
        assertTrue(out.endsWith("key: (HEX): " + KEY), out);
    }

    @Test
    void genKeyFromKeySeedSmoothManifestDerivesEveryKid() throws Exception {
        // The manifest path is relative to the working directory, so the test must run from the
        // project root.
        final String out = run("genKeyFromKeySeedSmoothManifest", "-m", "src/test/resources/smooth/Manifest", "-k", SEED);
        // Each key id is numbered with its key; carriage returns are removed so the comparison
        // holds whether lines end in \n or \r\n.
        assertEquals("Generated keys:\n"
                + "(1) keyId (HEX): 3f2504e04f8941d39a0c0305e82c3301\n"
                + "(1) key (HEX): " + KEY + "\n"
                + "(2) keyId (HEX): 6f1a3c4e8b2d4e5f9a7b1c2d3e4f5a6b\n"
                + "(2) key (HEX): 7d75280ea0f1619f5129e4c246b5a26a", out.replace("\r", ""));
    }

    @Test
    void convertKeyIdEndianess() throws Exception {
        // The first three groups are byte-reversed (3f2504e0 to e004253f, 4f89 to 894f, 41d3 to
        // d341); the last eight bytes stay as they are.
        assertEquals("e004253f894fd3419a0c0305e82c3301", run("convertKeyIdEndianess", "-i", "3f2504e04f8941d39a0c0305e82c3301"));
    }

    /**
     * The first four rows chain HEX, UUID, B64, B64URL and back to HEX over the same 16 bytes.
     * B64URL differs from B64 only by '-' in place of '+'. UTF8 "drm" is the ASCII bytes 64 72 6d.
     * Three bytes cannot be shown as a UUID, so the last row expects the printed error text.
     */
    @ParameterizedTest
    @CsvSource({
            "HEX, 3f2504e04f8941d39a0c0305e82c3301, UUID, 3f2504e0-4f89-41d3-9a0c-0305e82c3301",
            "UUID, 3f2504e0-4f89-41d3-9a0c-0305e82c3301, B64, PyUE4E+JQdOaDAMF6CwzAQ==",
            "B64, PyUE4E+JQdOaDAMF6CwzAQ==, B64URL, PyUE4E-JQdOaDAMF6CwzAQ==",
            "B64URL, PyUE4E-JQdOaDAMF6CwzAQ==, HEX, 3f2504e04f8941d39a0c0305e82c3301",
            "UTF8, drm, HEX, 64726d",
            "HEX, 64726d, UTF8, drm",
            "HEX, 64726d, UUID, 'Could not display as UUID because length != 16 bytes: 64726d'",
    })
    void convertBinaryRepresentation(String inFormat, String in, String outFormat, String expected) throws Exception {
        assertEquals(expected, run("convertBinaryRepresentation", "-i", in, "--inputFormat", inFormat, "--outputFormat", outFormat));
    }

    @Test
    void analyseKeyIdTellsTheRandomUuidFromItsGuidOrder() throws Exception {
        // The tool analyses the given id and its byte-reversed form. The version is the high
        // nibble of the seventh byte: 41d3 gives 4 (random), while the reversed d341 gives d, i.e.
        // 13, which the tool flags as little-endian.
        final String out = run("analyseKeyId", "-i", "3f2504e0-4f89-41d3-9a0c-0305e82c3301");
        assertTrue(out.contains("KeyId: 3f2504e0-4f89-41d3-9a0c-0305e82c3301\nVersion: 4\nLooks like a UUID variant.\n"
                + "This looks like a random UUID."), out);
        assertTrue(out.contains("KeyId: e004253f-894f-d341-9a0c-0305e82c3301\nVersion: 13\nLooks like a UUID variant.\n"
                + "This looks like the little endian representation"), out);
    }

    @Test
    void createUpfrontAuthPurchaseAndRental() throws Exception {
        final String purchase = createToken(SECRET_64, "--profileType", "PURCHASE");
        assertTrue(purchase.contains("Using algorithm: HS512"), purchase);
        // The token is the last printed line, after the informational lines such as the algorithm.
        final ParsedDTJwt purchaseJwt = new ParsedDTJwt(lastLine(purchase));
        assertEquals("HS512", purchaseJwt.jwt.getHeader().getAlgorithm().getName());
        assertEquals("merchant", purchaseJwt.optData.getMerchant());
        assertEquals("user1", purchaseJwt.optData.getUserId());
        assertEquals("asset1", purchaseJwt.crts.get(0).assetId);
        assertInstanceOf(PurchaseProfile.class, purchaseJwt.crts.get(0).profile);
        // A purchase profile is serialised as an empty object inside the crt claim.
        assertTrue(purchaseJwt.claims.getStringClaim("crt").contains("\"profile\":{\"purchase\":{}}"));

        final String rental = createToken(SECRET_32, "--profileType", "RENTAL",
                "--rentalAbsoluteExpiration", "2030-01-01T00:00:00.000Z", "--rentalPlayDuration", "3600000");
        assertTrue(rental.contains("Using algorithm: HS256"), rental);
        final RentalProfile profile = (RentalProfile) new ParsedDTJwt(lastLine(rental)).crts.get(0).profile;
        // The expiry given with a Z suffix is read as UTC.
        assertEquals(Instant.parse("2030-01-01T00:00:00Z"), profile.absoluteExpiration.toInstant());
        assertEquals(3600000L, profile.playDuration);
    }

    @Test
    void validateUpfrontAuthChecksTheSignature() throws Exception {
        final String token = lastLine(createToken(SECRET_32, "--profileType", "PURCHASE"));
        assertTrue(run("validateUpfrontAuth", "-t", token, "-s", SECRET_32).contains("Signature validation succeded!"));
        // Same length but different bytes: validation fails and prints no success.
        final String wrong = run("validateUpfrontAuth", "-t", token, "-s", "ef".repeat(32));
        assertTrue(wrong.contains("Did not validate"), wrong);
        assertFalse(wrong.contains("succeded"), wrong);
        // A secret one byte longer makes the tool try other interpretations of the secret.
        final String wrongLength = run("validateUpfrontAuth", "-t", token, "-s", SECRET_32 + "ab");
        assertTrue(wrongLength.contains("Trying other possibilities"), wrongLength);
    }

    @Test
    void missingRequiredOptionPrintsUsageAndExits() throws Exception {
        // The command ends the JVM with status 255, so it runs in its own process started with the
        // same java binary and class path.
        final Process process = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), CLIMain.class.getName(), "genKeyFromKeySeedBE")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Standard output is discarded and standard error is read to its end before waitFor, so
        // the child cannot block on a full pipe.
        final String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(255, process.waitFor());
        assertTrue(err.contains("Option \"--keyid (-i)\" is required"), err);
        // Usage text listing the options follows the error.
        assertTrue(err.contains("--keyseed (-k) KeySeed"), err);
    }

    /**
     * Common options come first and profile options are appended, so every token shares merchant,
     * session, user, asset and output-protection values.
     */
    private static String createToken(String secret, String... profileArgs) throws Exception {
        final String[] common = {"createUpfrontAuth", "-s", secret, "-m", "merchant", "-i", "session1", "-u", "user1",
                "--accountingId", "acc1", "--assetId", "asset1", "--outputProtectionAnalogue", "true",
                "--outputProtectionDigital", "true", "--outputProtectionEnforce", "false"};
        final String[] args = new String[common.length + profileArgs.length];
        System.arraycopy(common, 0, args, 0, common.length);
        System.arraycopy(profileArgs, 0, args, common.length, profileArgs.length);
        return run(args);
    }

    private static String lastLine(String out) {
        // lastIndexOf gives -1 when there is no line break, so +1 yields 0 and the whole output is
        // returned.
        return out.substring(out.lastIndexOf('\n') + 1).trim();
    }
}
