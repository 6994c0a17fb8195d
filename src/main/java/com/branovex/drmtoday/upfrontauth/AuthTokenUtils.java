package com.branovex.drmtoday.upfrontauth;

import com.branovex.drmtoday.rest.objects.OptData;
import com.branovex.drmtoday.rest.objects.crt.CustomerRightsToken;
import com.branovex.drmtoday.util.jackson.JacksonObjectMapperUtils;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.util.Base64;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;

/**
 * Utility methods for creating an RFC 7519 JSON Web Token (JWT). The JWT is signed using RFC 7515 JSON Web
 * Signature (JWS).
 *
 * <p>
 * The JWT contains the optional data (optData) as well as the individual CustomerRightsTokens (CRTs). See
 * {@link CustomerRightsToken} for a description of the object.
 *
 */
public final class AuthTokenUtils {
    /**
     * One generator is shared by all calls and used only for jti nonces.
     */
    private static final SecureRandom NONCE_GENERATOR = new SecureRandom();

    /**
     * The key name for the optData json object in the claim set
     */
    public static final String CUSTOM_JWT_CLAIM_OPTDATA = "optData";
    /**
     * The key name for the list of customer rights tokens json objects in the claim set
     */
    public static final String CUSTOM_JWT_CLAIM_CRTS = "crt";

    private AuthTokenUtils() {
        // no public constructor
    }

    /**
     * Creates a DRMToday authentication token (JWT) which is signed with the given sharedSecret using HS512.
     * <p>
     * For additional specific claims see the method {@link #createDTAuthToken(AuthTokenAlgorithm, byte[], OptData, Map, CustomerRightsToken...)}.
     *
     * @param sharedSecret         the shared secret for the signature. Has to have the same length as returned by
     *                             {@link AuthTokenAlgorithm#sharedSecretLength} for HS512.
     * @param optData              additional information for every DRM Today backend operation.
     * @param customerRightsTokens One or more {@link CustomerRightsToken} to which this JWT entitles the sender.
     * @return DRM Today compatible auth token
     * @throws IllegalArgumentException If any of the arguments do not conform to their defined requirements
     */
    public static String createDTAuthToken(byte[] sharedSecret, OptData optData,
                                           CustomerRightsToken... customerRightsTokens) {
        return createDTAuthToken(AuthTokenAlgorithm.HS512, sharedSecret, optData, customerRightsTokens);
    }

    /**
     * Creates a DRM Today authentication token (JWT) which is signed with the given algorithm and sharedSecret.
     * <p>
     * This is a convenience method in case you want to use another HS* algorithm. If you only use HS512 then you may
     * want to use {@link #createDTAuthToken(byte[], OptData, CustomerRightsToken...)} because it's shorter.
     * <p>
     * For additional specific claims see the method {@link #createDTAuthToken(AuthTokenAlgorithm, byte[], OptData, Map, CustomerRightsToken...)}.
     *
     * @param algorithm            the algorithm which is used to sign the token.
     * @param sharedSecret         the shared secret for the signature. Has to have the same length as returned by
     *                             {@link AuthTokenAlgorithm#sharedSecretLength}.
     * @param optData              additional information for every DRM Today backend operation.
     * @param customerRightsTokens One or more {@link CustomerRightsToken} to which this JWT entitles the sender.
     * @return DRM Today compatible auth token
     * @throws IllegalArgumentException If any of the arguments do not conform to their defined requirements
     */
    public static String createDTAuthToken(AuthTokenAlgorithm algorithm, byte[] sharedSecret, OptData optData,
                                           CustomerRightsToken... customerRightsTokens) {
        return createDTAuthToken(algorithm, sharedSecret, optData, null, customerRightsTokens);
    }

    /**
     * Creates a DRM Today authentication token (JWT) which is signed with the given algorithm and sharedSecret and optionally
     * includes additional custom claims in the claim set.
     * <p>
     * The JWT contains the following claims:
     * <ul>
     * <li>optData: The optional data in a DRM Today specific JSON representation</li>
     * <li>crt: A JSON list of {@link CustomerRightsToken}s to which this JWT entitles the sender.</li>
     * <li>iat: The time at which the JWT was issued</li>
     * <li>jti: A random nonce.</li>
     * </ul>
     *
     * @param algorithm            the algorithm which is used to sign the token.
     * @param sharedSecret         the shared secret for the signature. Has to have the same length as returned by
     *                             {@link AuthTokenAlgorithm#sharedSecretLength}.
     * @param optData              additional information for every DRM Today backend operation.
     * @param customClaims         optional map with claims that will be added to the claims set. Can be null if no
     *                             additional claims should be set.
     * @param customerRightsTokens One or more {@link CustomerRightsToken} to which this JWT entitles the sender.
     * @return DRM Today compatible auth token
     * @throws IllegalArgumentException If any of the arguments do not conform to their defined requirements
     */
    public static String createDTAuthToken(AuthTokenAlgorithm algorithm, byte[] sharedSecret, OptData optData, Map<String, Object> customClaims,
                                           CustomerRightsToken... customerRightsTokens) {
        // Validation runs before MACSigner is built, so a wrong secret length or missing fields
        // surface as IllegalArgumentException with a specific message.
        validateArguments(algorithm, sharedSecret, optData, customerRightsTokens);

        JWSSigner signer = new MACSigner(sharedSecret);
        JWTClaimsSet claimsSet = prepareCommonClaimsSet(optData, customerRightsTokens);
        // Custom claims are set after the common ones, so a key named optData, crt, iat or jti
        // replaces the generated value.
        if (customClaims != null) {
            for (Map.Entry<String, Object> claimEntry : customClaims.entrySet()) {
                claimsSet.setClaim(claimEntry.getKey(), claimEntry.getValue());
            }
        }
        return signAndSerializeJwt(algorithm, signer, claimsSet);
    }

    private static JWTClaimsSet prepareCommonClaimsSet(OptData optData,
                                                       CustomerRightsToken... customerRightsTokens) {
        JWTClaimsSet claimsSet = new JWTClaimsSet();
        // Issue time comes from the local clock at creation.
        claimsSet.setIssueTime(new Date()); // now
        claimsSet.setJWTID(generateJti());
        // optData and the CRT list are stored as JSON strings, not nested objects. ParsedDTJwt
        // reads them back with getStringClaim, which rejects any other claim type.
        claimsSet.setCustomClaim(CUSTOM_JWT_CLAIM_OPTDATA, serializeToJsonString(optData));
        // The varargs array serializes as a JSON list, even with a single token.
        claimsSet.setCustomClaim(CUSTOM_JWT_CLAIM_CRTS, serializeToJsonString(customerRightsTokens));
        return claimsSet;
    }

    private static String signAndSerializeJwt(AuthTokenAlgorithm algorithm, JWSSigner signer, JWTClaimsSet claimsSet) {
        final JWSAlgorithm jwsAlgorithm;
        // The header algorithm has to match the enum whose secret length was checked. A new
        // AuthTokenAlgorithm constant needs a case here or signing throws.
        switch (algorithm) {
            case HS256:
                jwsAlgorithm = JWSAlgorithm.HS256;
                break;
            case HS384:
                jwsAlgorithm = JWSAlgorithm.HS384;
                break;
            case HS512:
                jwsAlgorithm = JWSAlgorithm.HS512;
                break;
            default:
                throw new IllegalArgumentException("Unhandled algorithm: " + algorithm);
        }

        SignedJWT signedJWT = new SignedJWT(new JWSHeader(jwsAlgorithm), claimsSet);
        try {
            signedJWT.sign(signer);
        } catch (JOSEException e) {
            // Signing failures become unchecked exceptions, so the public methods declare no
            // checked exception.
            throw new IllegalStateException("An Exception occurred while signing the JWT", e);
        }
        return signedJWT.serialize();
    }

    private static void validateArguments(AuthTokenAlgorithm algorithm, byte[] sharedSecret, OptData optData, CustomerRightsToken... crts) {
        // Checks run in this order and the first failure wins, so a bad secret is reported before
        // bad optData.
        validateSharedSecret(algorithm, sharedSecret);
        validateOptData(optData);
        validateCRTs(crts);
    }

    private static void validateSharedSecret(AuthTokenAlgorithm algorithm, byte[] sharedSecret) {
        if (algorithm == null) {
            throw new IllegalArgumentException("Algorithm may not be null");
        }
        if (sharedSecret == null) {
            throw new IllegalArgumentException("The shared secret may not be null");
        }
        // For example, HS512 with a 32-byte secret is rejected here even though HS256 would accept
        // it.
        if (algorithm.sharedSecretLength != sharedSecret.length) {
            throw new IllegalArgumentException("The length of a shared secret used with algorithm " + algorithm
                    + " has to consist of " + algorithm.sharedSecretLength + " bytes but the given shared secret had "
                    + sharedSecret.length + " bytes");
        }
    }

    private static void validateOptData(OptData optData) throws IllegalArgumentException {
        if (optData == null) {
            throw new IllegalArgumentException("optData may not be null");
        }
        // Blank means null, empty or whitespace only.
        if (isBlank(optData.getMerchant())) {
            throw new IllegalArgumentException("optData.merchant may not be null or empty");
        }
        if (isBlank(optData.getSessionId())) {
            throw new IllegalArgumentException("optData.sessionId may not be null or empty");
        }
        if (isBlank(optData.getUserId())) {
            throw new IllegalArgumentException("optData.userId may not be null or empty");
        }
    }

    private static void validateCRT(CustomerRightsToken crt) throws IllegalArgumentException {
        if (crt == null) {
            throw new IllegalArgumentException("CustomerRightsToken may not be null");
        }
        if (isBlank(crt.assetId)) {
            throw new IllegalArgumentException("crt.assetId may not be null or empty");
        }
        if (crt.profile == null) {
            throw new IllegalArgumentException("crt.profile may not be null");
        }
    }

    private static void validateCRTs(CustomerRightsToken... crts) throws IllegalArgumentException {
        // A call with no tokens passes an empty array and is rejected; every element is then
        // checked on its own.
        if (crts == null || crts.length == 0) {
            throw new IllegalArgumentException("At least one CustomerRightsToken has to be supplied");
        }
        for (CustomerRightsToken crt : crts) {
            validateCRT(crt);
        }
    }

    private static String serializeToJsonString(Object object) {
        try {
            return JacksonObjectMapperUtils.serializeObjectToJsonString(object);
        } catch (JsonGenerationException e) {
            throw new IllegalStateException("Exception while serializing json object", e);
        } catch (JsonMappingException e) {
            throw new IllegalStateException("Exception while serializing json object", e);
        }
    }

    private static String generateJti() {
        // 16 random bytes give a 24-character padded Base64 nonce, so jti differs for every token.
        byte[] ret = new byte[16];
        NONCE_GENERATOR.nextBytes(ret);
        return Base64.encode(ret).toString();
    }

    private static boolean isBlank(final String string) {
        // trim() removes all characters up to U+0020, so control characters also count as blank.
        return string == null || string.trim().length() == 0;
    }
}
