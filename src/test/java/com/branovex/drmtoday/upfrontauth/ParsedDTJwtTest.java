/*
 * Builds HS256 tokens directly with Nimbus so that each custom claim can be missing, of the wrong
 * type or malformed. Each case checks that the ParsedDTJwt constructor throws
 * AuthTokenValidationException with a matching message fragment. A second test parses a token made
 * by AuthTokenUtils, checks the text from ParsedDTJwtUtils.dumpParsedDTJwt, and checks that
 * parsing the same string again gives an equal object.
 */
package com.branovex.drmtoday.upfrontauth;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * {@link ParsedDTJwt} rejects what is no DRMtoday token; {@link ParsedDTJwtUtils#dumpParsedDTJwt} shows its parts.
 */
class ParsedDTJwtTest {

    /**
     * Minimal valid claim values. CRTS uses the same wrapper shape for profile that AuthTokenUtils
     * writes.
     */
    private static final String OPT_DATA = "{\"merchant\":\"m\",\"sessionId\":\"s\",\"userId\":\"u\"}";
    private static final String CRTS = "[{\"assetId\":\"a1\",\"profile\":{\"purchase\":{}}}]";

    @Test
    void whatIsNoDrmTodayTokenIsRejected() throws Exception {
        // The cases are: a string that is no JWT, missing optData, missing CRTs, optData stored as
        // a number, optData that is not valid JSON, and a profile wrapper with the unknown key
        // "lease".
        assertRejected("parsing jwtString", "not-a-jwt");
        assertRejected("No opt data", token(null, CRTS));
        assertRejected("No CustomerRightsTokens", token(OPT_DATA, null));
        // 42 is stored as a numeric claim, so the failure happens while reading the claim, before
        // any JSON deserializing.
        assertRejected("getting opt data", token(42, CRTS));
        assertRejected("deserializing optData", token("{merchant", CRTS));
        assertRejected("deserializing CustomerRightsTokens", token(OPT_DATA, "[{\"profile\":{\"lease\":{}}}]"));
    }

    @Test
    void dumpShowsOptDataCrtsIssueTimeNonceAndAllClaims() {
        final ParsedDTJwt parsed = new ParsedDTJwt(AuthTokenUtils.createDTAuthToken(AuthTokenAlgorithm.HS256, new byte[32],
                AuthTokenUtilsSigningTest.optData(), AuthTokenUtilsSigningTest.crt("asset1")));
        final String dump = ParsedDTJwtUtils.dumpParsedDTJwt(parsed);
        assertTrue(dump.contains("original JWT String='" + parsed.jwtString + "'"), dump);
        assertTrue(dump.contains("optData=OptData{merchant='merchant', sessionId='session1', userId='user1'}"), dump);
        assertTrue(dump.contains("customerRightsTokens=[CustomerRightsToken{assetId='asset1'"), dump);
        assertTrue(dump.contains("issue time=" + parsed.claims.getIssueTime().toInstant()), dump);
        assertTrue(dump.contains("nonce=" + parsed.claims.getJWTID()), dump);
        assertTrue(dump.contains("all claims={"), dump);
        // Parsing the same string twice must give equal objects.
        assertEquals(parsed, new ParsedDTJwt(parsed.jwtString));
    }

    private static void assertRejected(String message, String token) {
        final AuthTokenValidationException e = assertThrows(AuthTokenValidationException.class, () -> new ParsedDTJwt(token));
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }

    /**
     * Either argument may be null. The "No opt data" and "No CustomerRightsTokens" cases expect a
     * null argument to read back as a missing claim.
     */
    private static String token(Object optData, Object crts) throws Exception {
        final JWTClaimsSet claims = new JWTClaimsSet();
        claims.setCustomClaim(AuthTokenUtils.CUSTOM_JWT_CLAIM_OPTDATA, optData);
        claims.setCustomClaim(AuthTokenUtils.CUSTOM_JWT_CLAIM_CRTS, crts);
        final SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claims);
        // Signing gives the string the three-part serialized form. None of these tests verify the
        // signature.
        jwt.sign(new MACSigner(new byte[32]));
        return jwt.serialize();
    }
}
