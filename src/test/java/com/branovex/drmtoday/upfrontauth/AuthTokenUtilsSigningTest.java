/*
 * Tests the overloads of AuthTokenUtils.createDTAuthToken for signing and for argument checks.
 * Each token is split into header, payload and signature. The decoded header must name the
 * expected algorithm, and the signature is recomputed with javax.crypto.Mac over the first two
 * parts, so a header that names one HMAC while the token is signed with another fails. The
 * package-visible fixtures optData() and crt() build minimal valid input and are also used by
 * ParsedDTJwtTest.
 */
package com.branovex.drmtoday.upfrontauth;

import com.branovex.drmtoday.rest.objects.OptData;
import com.branovex.drmtoday.rest.objects.crt.CustomerRightsToken;
import com.branovex.drmtoday.rest.objects.crt.PurchaseProfile;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each overload of {@link AuthTokenUtils#createDTAuthToken} signs with the HMAC its header names, and the
 * arguments are checked before anything is signed.
 */
class AuthTokenUtilsSigningTest {

    /**
     * One valid CRT with assetId "asset1" and an empty PurchaseProfile, shared by every call that
     * needs only a single CRT.
     */
    private static final CustomerRightsToken CRT = crt("asset1");

    @Test
    void eachOverloadSignsWithTheHmacItsHeaderNames() throws Exception {
        // Secret sizes match each algorithm: 64 bytes for HS512, 48 for HS384 and 32 for HS256.
        // The second test shows that a 64-byte secret is refused for HS384. The same array is
        // passed to both signer and checker.
        final byte[] s64 = new byte[64];
        final byte[] s48 = new byte[48];
        final byte[] s32 = new byte[32];
        // The overload without an algorithm argument is expected to produce an HS512 header and
        // signature with the 64-byte secret.
        assertHmac("HS512", "HmacSHA512", s64, AuthTokenUtils.createDTAuthToken(s64, optData(), CRT));
        assertHmac("HS384", "HmacSHA384", s48, AuthTokenUtils.createDTAuthToken(AuthTokenAlgorithm.HS384, s48, optData(), CRT));
        // The widest overload takes algorithm, secret, optData, a map of extra claims and then
        // varargs CRTs, here two of them, so that claim order and extra claims can be checked
        // after parsing.
        final String token = AuthTokenUtils.createDTAuthToken(AuthTokenAlgorithm.HS256, s32, optData(),
                Collections.<String, Object>singletonMap("appId", "app1"), CRT, crt("asset2"));
        assertHmac("HS256", "HmacSHA256", s32, token);

        // Parsing back shows that the extra "appId" claim survives, that the second CRT keeps its
        // position, and that an issue time is set although none was passed in.
        final ParsedDTJwt parsed = new ParsedDTJwt(token);
        assertEquals("app1", parsed.claims.getStringClaim("appId"));
        assertEquals("asset2", parsed.crts.get(1).assetId);
        assertNotNull(parsed.claims.getIssueTime());
    }

    @Test
    void argumentsAreRejectedBeforeSigning() {
        final byte[] s64 = new byte[64];
        // Each call must throw IllegalArgumentException with a message containing the given
        // fragment. The covered cases are: null algorithm, null secret on the default overload,
        // wrong secret length, null optData, blank userId, no CRTs, blank assetId and null
        // profile.
        assertRejected("Algorithm may not be null", () -> AuthTokenUtils.createDTAuthToken(null, s64, optData(), CRT));
        assertRejected("shared secret may not be null", () -> AuthTokenUtils.createDTAuthToken(null, optData(), CRT));
        assertRejected("HS384 has to consist of 48 bytes", () -> AuthTokenUtils.createDTAuthToken(AuthTokenAlgorithm.HS384, s64, optData(), CRT));
        assertRejected("optData may not be null", () -> AuthTokenUtils.createDTAuthToken(s64, null, CRT));
        final OptData noUser = optData();
        // A single space is enough to be rejected, so the userId check is for blank values, not
        // only null or empty ones.
        noUser.setUserId(" ");
        assertRejected("optData.userId", () -> AuthTokenUtils.createDTAuthToken(s64, noUser, CRT));
        // Calling the varargs overload with no CRTs passes an empty array, which has to be
        // refused.
        assertRejected("At least one CustomerRightsToken", () -> AuthTokenUtils.createDTAuthToken(s64, optData()));
        assertRejected("crt.assetId", () -> AuthTokenUtils.createDTAuthToken(s64, optData(), crt(" ")));
        final CustomerRightsToken noProfile = crt("asset1");
        // profile is a public field, so setting it to null after construction creates a CRT that
        // the constructor alone would not.
        noProfile.profile = null;
        assertRejected("crt.profile", () -> AuthTokenUtils.createDTAuthToken(s64, optData(), noProfile));
    }

    /**
     * split takes a regex, so the dot is escaped. The header is Base64url-decoded and must contain
     * the quoted name, for example "HS256". The MAC is computed over the ASCII bytes of
     * "header.payload" and compared byte by byte with the decoded third part.
     */
    private static void assertHmac(String alg, String macAlgorithm, byte[] secret, String token) throws Exception {
        final String[] parts = token.split("\\.");
        assertTrue(new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8).contains("\"" + alg + "\""));
        final Mac mac = Mac.getInstance(macAlgorithm);
        mac.init(new SecretKeySpec(secret, macAlgorithm));
        final byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(expected, Base64.getUrlDecoder().decode(parts[2]));
    }

    /**
     * Matching on a substring ties each case to a message fragment rather than the full text. The
     * actual message is shown when the assertion fails.
     */
    private static void assertRejected(String message, Runnable call) {
        final IllegalArgumentException e = assertThrows(IllegalArgumentException.class, call::run);
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }

    static OptData optData() {
        final OptData optData = new OptData();
        optData.setMerchant("merchant");
        optData.setSessionId("session1");
        optData.setUserId("user1");
        return optData;
    }

    /**
     * Only assetId and a PurchaseProfile are filled in; every other constructor argument is null.
     */
    static CustomerRightsToken crt(String assetId) {
        return new CustomerRightsToken(null, null, assetId, new PurchaseProfile(), null, null, null, null, null);
    }
}
