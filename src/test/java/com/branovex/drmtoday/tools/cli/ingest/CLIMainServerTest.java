package com.branovex.drmtoday.tools.cli.ingest;

import com.branovex.drmtoday.apilib.url.Environment;
import com.branovex.drmtoday.commoningest.IngestCommon;
import com.branovex.drmtoday.commoningest.results.ingest.IngestCommonSuccessResult;
import com.branovex.drmtoday.ingest.DeleteInfoItemAssetId;
import com.branovex.drmtoday.ingest.IngestCENC;
import com.branovex.drmtoday.ingest.results.delete.DeleteCENCErrorResult;
import com.branovex.drmtoday.ingest.results.delete.DeleteCENCSuccessResult;
import com.branovex.drmtoday.rest.objects.EncryptionInfoType;
import com.branovex.drmtoday.rest.objects.IngestChannel;
import com.branovex.drmtoday.rest.objects.StreamType;
import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.KeyObjectCENC;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequest;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequestAsset;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequestKey;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestResponseAsset;
import com.branovex.drmtoday.util.KeyUtils;
import com.branovex.drmtoday.util.UUIDHelper;
import com.branovex.drmtoday.util.cas.CasUtils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import stubs.drmtoday.DrmTodayStandIn;
import stubs.drmtoday.StandInKeyStore.StoredKey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server jobs of {@link CLIMain} against the DRMtoday stand-in, then the rules they rest on: CAS tickets,
 * v2 errors per key, v1 delete by asset.
 */
class CLIMainServerTest {

    private static final String MERCHANT = "merchant1";
    private static final String PASSWORD = "secret1";
    /**
     * 16 bytes as hex, used as key and, in the CAS test, as key id.
     */
    private static final String KEY = "00112233445566778899aabbccddeeff";
    private static final String IV = "0f0e0d0c0b0a09080706050403020100";

    /**
     * Created in start and closed in stop; every test reads and writes its key store.
     */
    private static DrmTodayStandIn standIn;

    @BeforeAll
    static void start() throws Exception {
        standIn = new DrmTodayStandIn(0, Map.of(MERCHANT, PASSWORD));
    }

    @AfterAll
    static void stop() {
        standIn.close();
    }

    private static String[] server(String... args) {
        // The server options follow the command's own arguments, and both URL options get the same
        // base URL.
        return Stream.concat(Arrays.stream(args), Stream.of("-e", "CUSTOM", "--customUrl", standIn.baseUrl(),
                "--customAuthUrl", standIn.baseUrl(), "-m", MERCHANT)).toArray(String[]::new);
    }

    private static String cli(String... args) throws Exception {
        return CLIMainOfflineTest.run(server(Stream.concat(Arrays.stream(args), Stream.of("-p", PASSWORD)).toArray(String[]::new)));
    }

    /**
     * Filters the merchant's stored keys by asset id; tests take get(0) where exactly one key is
     * expected.
     */
    private static List<StoredKey> keys(String assetId) {
        return standIn.keyStore().keys(MERCHANT).stream().filter(k -> k.assetId.equals(assetId)).collect(Collectors.toList());
    }

    private static String hex(byte[] bytes) {
        return KeyUtils.byteArrayToHexString(bytes);
    }

    /**
     * Returns the text after the label up to the next whitespace, e.g. "Generated key: 0011\n"
     * gives "0011".
     */
    private static String after(String out, String label) {
        return out.substring(out.indexOf(label) + label.length()).split("\\s")[0];
    }

    @Test
    void ingestStoresCencWidevineAndFairplayKeys() throws Exception {
        final UUID keyId = UUID.randomUUID();
        // The key id given as a UUID is stored as its 16 bytes; key-id hex and key hex are joined
        // so one assertion checks both.
        assertTrue(cli("ingest", "-t", "CENC", "-a", "in1", "-s", "VIDEO", "-i", keyId.toString(), "-k", KEY).contains("SUCCESS"));
        assertEquals(hex(UUIDHelper.asByteArray(keyId)) + KEY, hex(keys("in1").get(0).keyId) + hex(keys("in1").get(0).key));

        // Without -i and -k the command generates both and prints them; the key id is printed as a
        // UUID, so its dashes are removed before comparing.
        final String generated = cli("ingest", "-t", "CENC", "-a", "in2", "-s", "AUDIO");
        assertEquals(after(generated, "Generated key ID: ").replace("-", "") + after(generated, "Generated key: "),
                hex(keys("in2").get(0).keyId) + hex(keys("in2").get(0).key));

        // A Widevine ingest takes --wvAssetId, stored as the long 42.
        cli("ingest", "-t", "WIDEVINE", "-a", "in3", "-s", "VIDEO", "--wvAssetId", "42");
        assertEquals(42L, keys("in3").get(0).wvAssetId);
        // FairPlay stores type, IV and key, joined into one string for a single comparison.
        cli("ingest", "-t", "FAIRPLAY", "-a", "in4", "-s", "VIDEO_AUDIO", "--iv", IV, "-k", KEY);
        assertEquals(EncryptionInfoType.FAIRPLAY + IV + KEY, keys("in4").get(0).type + hex(keys("in4").get(0).iv) + hex(keys("in4").get(0).key));
    }

    @Test
    void ingestRefusesANonRandomKeyIdUnlessForced() throws Exception {
        // The version nibble of 11d3 is 1, a time-based UUID rather than a random version 4.
        final String timeBasedKeyId = "3f2504e0-4f89-11d3-9a0c-0305e82c3301";
        // The refusal ends the process with status 1, so the command runs in a separate JVM with
        // the same class path.
        final List<String> command = Stream.concat(Stream.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), CLIMain.class.getName()),
                Arrays.stream(server("ingest", "-t", "CENC", "-a", "nr1", "-s", "VIDEO", "-i", timeBasedKeyId, "-p", PASSWORD)))
                .collect(Collectors.toList());
        final Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Standard error is read to its end before waitFor so the child cannot block on a full
        // pipe.
        final String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, process.waitFor());
        assertTrue(err.contains("not a random (version 4, RFC 4122 variant) UUID") && err.contains("--forceInvalidKeyId"), err);
        // The refused ingest stores nothing.
        assertTrue(keys("nr1").isEmpty());

        // With --forceInvalidKeyId the same id is accepted and stored byte for byte.
        cli("ingest", "-t", "CENC", "-a", "nr1", "-s", "VIDEO", "-i", timeBasedKeyId, "--forceInvalidKeyId");
        assertEquals(timeBasedKeyId.replace("-", ""), hex(keys("nr1").get(0).keyId));
    }

    @Test
    void ingestBulkReportsEveryBlock() throws Exception {
        // The resource is resolved through the class path and passed as a file path.
        final String csv = Paths.get(getClass().getResource("/cenc/keys.csv").toURI()).toString();
        // The same CSV ingested as FAIRPLAY fails for want of an IV, reported as JSON per asset,
        // and stores nothing.
        final String fairplay = cli("ingestBulk", "-t", "FAIRPLAY", "-f", csv);
        assertTrue(fairplay.contains("{\"type\":\"FAIRPLAY\",\"assetId\":\"bulk1\"") && fairplay.contains("MISSING_IV"), fairplay);
        assertTrue(keys("bulk1").isEmpty());
        // With -b 2 and -n 2 the output names ingest blocks 1, 2 and 3.
        final String out = cli("ingestBulk", "-t", "CENC", "-f", csv, "-b", "2", "-n", "2");
        for (int block = 1; block <= 3; block++) {
            assertTrue(out.contains("Ingest block " + block + " took"), out);
        }
        assertEquals(2, keys("bulk1").size());
        // Variant ids are sorted so the order of the store does not matter.
        assertEquals("hd hd sd", keys("bulk2").stream().map(k -> k.variantId).sorted().collect(Collectors.joining(" ")));
        assertEquals("d6b5cbe97d80470db261de8827666b88", hex(keys("bulk1").get(0).keyId));
    }

    @Test
    void ingestCencTakesTheKeyIdFromTheOptionOrAnEncryptedMp4() throws Exception {
        final UUID keyId = UUID.randomUUID();
        assertTrue(cli("ingestCENC", "-a", "ic1", "-s", "VIDEO", "--keyid", keyId.toString(), "-k", KEY).contains("Common PSSH"));
        assertEquals(hex(UUIDHelper.asByteArray(keyId)), hex(keys("ic1").get(0).keyId));

        // No key id option is given; the id comes from the encrypted MP4 file.
        final String mp4 = Paths.get(getClass().getResource("/cenc/kid-9a3f1e2c.mp4").toURI()).toString();
        cli("ingestCENC", "-a", "ic2", "-s", "VIDEO", "--keyid-from-file", mp4, "-k", KEY);
        assertEquals("9a3f1e2c4b5d4e6f8a7b0c1d2e3f4a5b", hex(keys("ic2").get(0).keyId));
    }

    @Test
    void ingestFpsStoresTheKeyAndIvUnderTheAssetsNameUuid() throws Exception {
        cli("ingestFPS", "-a", "cafe01", "-i", IV, "-k", KEY, "-s", "VIDEO");
        // The asset id given as -a is read as hex, and the key is stored under the SHA-1 name UUID
        // of those bytes.
        final String assetId = UUIDHelper.nameUuidSha1(KeyUtils.hexStringToByteArray("cafe01")).toString();
        assertEquals(EncryptionInfoType.FAIRPLAY + IV, keys(assetId).get(0).type + hex(keys(assetId).get(0).iv));
    }

    @Test
    void deleteByAssetIdRemovesTheStreamTypeOrAllKeysThenReportsTheyAreGone() throws Exception {
        cli("ingest", "-t", "CENC", "-a", "da1", "-s", "VIDEO");
        cli("ingest", "-t", "CENC", "-a", "da1", "-s", "AUDIO");
        // Deleting with a stream type removes only VIDEO and leaves AUDIO.
        cli("deleteByAssetId", "-a", "da1", "-s", "VIDEO");
        assertEquals(List.of(StreamType.AUDIO), keys("da1").stream().map(k -> k.streamType).collect(Collectors.toList()));
        // A repeated delete for the same stream type reports KEY_NOT_FOUND; without -s every key
        // of the asset goes, and a further delete reports ASSET_NOT_FOUND.
        assertTrue(cli("deleteByAssetId", "-a", "da1", "-s", "VIDEO").contains("KEY_NOT_FOUND"));
        cli("deleteByAssetId", "-a", "da1");
        assertTrue(keys("da1").isEmpty());
        assertTrue(cli("deleteByAssetId", "-a", "da1").contains("ASSET_NOT_FOUND"));
    }

    @Test
    void deleteByKeyIdRemovesTheKeyThenReportsItDoesNotExist() throws Exception {
        final String keyId = UUID.randomUUID().toString();
        cli("ingest", "-t", "CENC", "-a", "dk1", "-s", "VIDEO", "-i", keyId);
        assertTrue(cli("deleteByKeyId", "-i", keyId).contains("SUCCESS"));
        assertTrue(keys("dk1").isEmpty());
        // A second delete of the same key id reports that the key does not exist.
        assertTrue(cli("deleteByKeyId", "-i", keyId).contains("Key does not exist"));
    }

    @Test
    @Timeout(20)
    void aWrongPasswordPrintsTheExceptionResult() throws Exception {
        // Both an ingest and a delete with a wrong password print the exception result carrying
        // CAS's 401, and nothing is stored.
        for (String[] job : new String[][]{{"ingest", "-t", "CENC", "-a", "wp1", "-s", "VIDEO"}, {"deleteByKeyId", "-i", UUID.randomUUID().toString()}}) {
            final String out = CLIMainOfflineTest.run(server(Stream.concat(Arrays.stream(job), Stream.of("-p", "wrong")).toArray(String[]::new)));
            assertTrue(out.contains("EXCEPTION occurred") && out.contains("CAS answered 401"), out);
        }
        assertTrue(keys("wp1").isEmpty());
    }

    @Test
    void casRefusesWrongCredentialsAndATicketUsedTwice() throws Exception {
        // The service URL is a v1 CENC key-delete URL for the merchant, with KEY in the key-id
        // slot.
        final String casUrl = standIn.baseUrl() + "/cas/v1/tickets/";
        final String service = standIn.baseUrl() + "/frontend/rest/keys/v1/cenc/merchant/" + MERCHANT + "/key/keyId/" + KEY;
        // A wrong password makes loginAndGetCasTicket throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> CasUtils.loginAndGetCasTicket(casUrl, service, MERCHANT, "wrong", true, true));
        final HttpClient http = HttpClient.newHttpClient();
        final int[] statuses = new int[2];
        // The callback receives one ticket and sends two DELETE requests with it.
        CasUtils.executeWithCasLogin(casUrl, service, MERCHANT, PASSWORD, ticket -> {
            for (int i = 0; i < 2; i++) {
                statuses[i] = http.send(HttpRequest.newBuilder(URI.create(service + "?ticket=" + ticket)).DELETE().build(),
                        HttpResponse.BodyHandlers.ofString()).statusCode();
            }
            return statuses[1];
        });
        // The first request passes the ticket check and gets 409; the second, reusing the ticket,
        // gets 401.
        assertEquals("409 401", statuses[0] + " " + statuses[1]);
    }

    @Test
    void v2IngestReportsErrorsPerKeyAndStoresTheGoodKeys() {
        final IngestCommon ingestCommon = new IngestCommon(Environment.CUSTOM, null, standIn.baseUrl(), standIn.baseUrl(), MERCHANT, null, PASSWORD, IngestChannel.API);
        // Stores a key under this id first, so the later request can hit a duplicate key id.
        final byte[] taken = UUIDHelper.asByteArray(UUID.randomUUID());
        ingestCommon.ingest(request(asset(EncryptionInfoType.CENC, "ve0", key(StreamType.VIDEO, taken, KEY, null))));
        // ve1 holds a key without id, one with the taken id, one with a 2-byte key and one valid
        // key of type UNKNOWN; ve2 is Widevine without a Widevine asset id, ve3 FairPlay without
        // IV, ve4 has no type.
        final IngestRequest request = request(
                asset(EncryptionInfoType.CENC, "ve1", key(StreamType.VIDEO, null, KEY, null), key(StreamType.AUDIO, taken, KEY, null),
                        key(StreamType.VIDEO_AUDIO, UUIDHelper.asByteArray(UUID.randomUUID()), "0011", null),
                        key(StreamType.UNKNOWN, UUIDHelper.asByteArray(UUID.randomUUID()), KEY, null)),
                asset(EncryptionInfoType.WIDEVINE, "ve2", key(StreamType.VIDEO, null, null, null)),
                asset(EncryptionInfoType.FAIRPLAY, "ve3", key(StreamType.VIDEO, null, KEY, null)),
                asset(null, "ve4", key(StreamType.VIDEO, null, KEY, IV)));
        // The request as a whole succeeds; errors come back inside the response per asset and per
        // key.
        final IngestCommonSuccessResult result = assertInstanceOf(IngestCommonSuccessResult.class, ingestCommon.ingest(request));
        final List<String> errors = new ArrayList<>();
        for (IngestResponseAsset asset : result.responseObject.getAssets()) {
            // One string per asset: its id, its own errors, then each key's errors in order.
            errors.add(asset.getAssetId() + asset.getErrors() + asset.getKeys().stream().map(k -> k.getErrors().toString()).collect(Collectors.joining()));
        }
        // An asset with any bad key gets KEY_ERROR, and ve1's valid key shows an empty list; ve4
        // fails at asset level with MISSING_TYPE and lists no key errors.
        assertEquals(List.of("ve1[KEY_ERROR][MISSING_KEY_ID][DUPLICATE_KEY_ID][INVALID_KEY][]",
                "ve2[KEY_ERROR][MISSING_WIDEVINE_ASSET_ID]", "ve3[KEY_ERROR][MISSING_IV]", "ve4[MISSING_TYPE]"), errors);
        // Only ve1's error-free key is stored, though the asset's other keys failed.
        assertEquals(List.of(StreamType.UNKNOWN), keys("ve1").stream().map(k -> k.streamType).collect(Collectors.toList()));
        assertTrue(keys("ve2").isEmpty() && keys("ve3").isEmpty() && keys("ve4").isEmpty());
    }

    private static IngestRequest request(IngestRequestAsset... assets) {
        final IngestRequest request = new IngestRequest();
        request.getAssets().addAll(Arrays.asList(assets));
        return request;
    }

    private static IngestRequestAsset asset(EncryptionInfoType type, String assetId, IngestRequestKey... keys) {
        final IngestRequestAsset asset = new IngestRequestAsset();
        asset.setType(type);
        asset.setAssetId(assetId);
        asset.getIngestKeys().addAll(Arrays.asList(keys));
        return asset;
    }

    /**
     * Hex strings become bytes, and null stays null, so a missing field reaches the request unset.
     */
    private static IngestRequestKey key(StreamType streamType, byte[] keyId, String key, String iv) {
        final IngestRequestKey requestKey = new IngestRequestKey();
        requestKey.setStreamType(streamType);
        requestKey.setKeyId(keyId);
        requestKey.setKey(key == null ? null : KeyUtils.hexStringToByteArray(key));
        requestKey.setIv(iv == null ? null : KeyUtils.hexStringToByteArray(iv));
        return requestKey;
    }

    @Test
    void v1DeleteByAssetTakesTheKeysWithoutOrWithTheVariant() {
        final IngestCENC ingestCENC = new IngestCENC(Environment.CUSTOM, null, standIn.baseUrl(), standIn.baseUrl(), MERCHANT, null, PASSWORD, IngestChannel.API);
        for (String variantId : new String[]{null, "v1"}) {
            // vd1 gets two VIDEO keys, one without variant and one with variant "v1".
            ingestCENC.ingestOne(new KeyObjectCENC("vd1", variantId, UUIDHelper.asByteArray(UUID.randomUUID()), KeyUtils.hexStringToByteArray(KEY), "AES", null, StreamType.VIDEO));
        }
        // A delete with a null variant removes only the key without variant.
        assertInstanceOf(DeleteCENCSuccessResult.class, ingestCENC.delete(new DeleteInfoItemAssetId("vd1", null, "VIDEO")));
        assertEquals("v1", keys("vd1").get(0).variantId);
        assertInstanceOf(DeleteCENCSuccessResult.class, ingestCENC.delete(new DeleteInfoItemAssetId("vd1", "v1", "VIDEO")));
        assertTrue(keys("vd1").isEmpty());
        // Once both keys are gone, a delete returns an error result with status 409.
        assertEquals(409, assertInstanceOf(DeleteCENCErrorResult.class, ingestCENC.delete(new DeleteInfoItemAssetId("vd1", "v1", "VIDEO"))).statusCode);
    }
}
