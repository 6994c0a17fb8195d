/*
 * Checks that optData and two CRTs, one purchase and one rental, survive createDTAuthToken
 * followed by ParsedDTJwt. Both sides are compared through the same Jackson serialization, and the
 * raw CRT claim is checked for its profile JSON shape. The second test verifies the signature with
 * the Nimbus MACVerifier: the signing secret must verify and a different 32-byte secret must not.
 * It also checks that the default overload refuses this 32-byte secret.
 */
package com.branovex.drmtoday.upfrontauth;

import com.branovex.drmtoday.rest.objects.OptData;
import com.branovex.drmtoday.rest.objects.crt.CustomerRightsToken;
import com.branovex.drmtoday.rest.objects.crt.OutputProtection;
import com.branovex.drmtoday.rest.objects.crt.PurchaseProfile;
import com.branovex.drmtoday.rest.objects.crt.RentalProfile;
import com.branovex.drmtoday.util.jackson.JacksonObjectMapperUtils;
import com.nimbusds.jose.crypto.MACVerifier;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Upfront auth tokens: what {@link AuthTokenUtils} writes comes back equal through {@link ParsedDTJwt},
 * and only the signing secret verifies it.
 */
class AuthTokenUtilsTest {

    /**
     * 32 bytes, each of value 1, to fit HS256. filled(32, 2) gives a secret of the same length
     * with different bytes.
     */
    private static final byte[] SECRET = filled(32, 1);

    @Test
    void optDataAndCrtsRoundTripWithTheDocumentedProfileShape() throws Exception {
        final OptData optData = new OptData();
        optData.setMerchant("merchant");
        optData.setSessionId("session1");
        optData.setUserId("user1");
        // The purchase CRT fills more constructor arguments than the rental one, so the round trip
        // covers those fields too.
        final CustomerRightsToken purchase = new CustomerRightsToken(null, "acc1", "asset1", new PurchaseProfile(),
                "hello", null, new OutputProtection(), 2, Boolean.TRUE);
        final CustomerRightsToken rental = new CustomerRightsToken(null, "acc2", "asset2",
                new RentalProfile(new Date(1893456000000L), 3600000L), null, null, null, null, null);
        // variantId is set through the public field after construction, so it is also part of the
        // round trip.
        rental.variantId = "hd";

        final ParsedDTJwt parsed = new ParsedDTJwt(AuthTokenUtils.createDTAuthToken(AuthTokenAlgorithm.HS256, SECRET, optData, purchase, rental));

        // Comparing JSON strings covers every serialized field without depending on equals. The
        // profiles are also compared directly with equals.
        assertEquals(json(optData), json(parsed.optData));
        assertEquals(json(Arrays.asList(purchase, rental)), json(parsed.crts));
        assertEquals(purchase.profile, parsed.crts.get(0).profile);
        assertEquals(rental.profile, parsed.crts.get(1).profile);
        final String crtClaim = parsed.claims.getStringClaim(AuthTokenUtils.CUSTOM_JWT_CLAIM_CRTS);
        // A profile is written as a wrapper object whose single key names its type:
        // {"purchase":{}} for an empty purchase, and {"rental":{...}} beginning with
        // absoluteExpiration.
        assertTrue(crtClaim.contains("\"profile\":{\"purchase\":{}}"), crtClaim);
        assertTrue(crtClaim.contains("\"profile\":{\"rental\":{\"absoluteExpiration\":"), crtClaim);
    }

    @Test
    void onlyTheSigningSecretVerifiesAndTheSecretLengthMustFitTheAlgorithm() throws Exception {
        final OptData optData = new OptData();
        optData.setMerchant("m");
        optData.setSessionId("s");
        optData.setUserId("u");
        final CustomerRightsToken crt = new CustomerRightsToken(null, null, "asset", new PurchaseProfile(), null, null, null, null, null);
        final ParsedDTJwt parsed = new ParsedDTJwt(AuthTokenUtils.createDTAuthToken(AuthTokenAlgorithm.HS256, SECRET, optData, crt));

        // parsed.jwt is a Nimbus SignedJWT. verify returns false for a wrong key rather than
        // throwing.
        assertTrue(parsed.jwt.verify(new MACVerifier(SECRET)));
        assertFalse(parsed.jwt.verify(new MACVerifier(filled(32, 2))));
        // The default overload signs with HS512, which needs 64 bytes, so the 32-byte SECRET is
        // refused.
        assertThrows(IllegalArgumentException.class, () -> AuthTokenUtils.createDTAuthToken(SECRET, optData, crt));
    }

    private static byte[] filled(int length, int value) {
        final byte[] ret = new byte[length];
        Arrays.fill(ret, (byte) value);
        return ret;
    }

    /**
     * Uses the project's Jackson mapper for both sides, so any formatting differences cancel out.
     */
    private static String json(Object object) throws Exception {
        return JacksonObjectMapperUtils.serializeObjectToJsonString(object);
    }
}
