package com.branovex.drmtoday.upfrontauth;

import com.branovex.drmtoday.rest.objects.OptData;
import com.branovex.drmtoday.rest.objects.crt.CustomerRightsToken;
import com.branovex.drmtoday.util.jackson.JacksonObjectMapperUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.nimbusds.jwt.ReadOnlyJWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.text.ParseException;
import java.util.List;

/**
 * A wrapper class for a DRM Today authentication token (JWT) which contains the original JWT String, the parsed
 * claims set, the optional data and the list of customer rights tokens. For more information about the encapsulated
 * data you can take a look at the {@link OptData} and {@link CustomerRightsToken} classes.
 *
 */
public class ParsedDTJwt {

    /**
     * The anonymous subclass keeps the element type, so Jackson builds CustomerRightsToken objects
     * instead of maps.
     */
    private static final TypeReference<List<CustomerRightsToken>> CRT_LIST_TYPEREF = new TypeReference<List<CustomerRightsToken>>() {
    };

    /**
     * The original JWT String which was parsed in the constructor
     */
    public final String jwtString;
    /**
     * The deserialized JWT
     */
    public final SignedJWT jwt;
    /**
     * The claim set
     */
    public final ReadOnlyJWTClaimsSet claims;

    /**
     * The optional data which was set in the JWT
     */
    public final OptData optData;

    /**
     * The list of customer rights tokens from the JWT.
     */
    public final List<CustomerRightsToken> crts;

    /**
     * Parses the given JWT string and stores the original token, the parsed claims set, the contained optData as well
     * as the contained CustomerRightsTokens to which this JWT entitles the sender.
     * <p>
     * The signature of the JWT is not validated here.
     *
     * @param jwtString The original JWT from which this object should be constructed
     * @throws AuthTokenValidationException If any error occurs during parsing
     */
    public ParsedDTJwt(final String jwtString) throws AuthTokenValidationException {
        this.jwtString = jwtString;
        try {
            // Only parses the token. The signature is not checked here, so all fields reflect
            // unverified content.
            jwt = SignedJWT.parse(jwtString);
        } catch (ParseException e) {
            throw new AuthTokenValidationException("Exception while parsing jwtString", e);
        }
        try {
            claims = jwt.getJWTClaimsSet();
        } catch (ParseException e) {
            throw new AuthTokenValidationException("Exception while parsing jwt claims", e);
        }

        final String optDataJsonString;
        try {
            // getStringClaim throws ParseException when the claim exists but is not a string, so a
            // token with optData as a nested JSON object is rejected.
            optDataJsonString = claims.getStringClaim(AuthTokenUtils.CUSTOM_JWT_CLAIM_OPTDATA);
        } catch (ParseException e) {
            throw new AuthTokenValidationException("Exception while getting opt data from claims", e);
        }

        final String crtsJsonString;
        try {
            crtsJsonString = claims.getStringClaim(AuthTokenUtils.CUSTOM_JWT_CLAIM_CRTS);
        } catch (ParseException e) {
            throw new AuthTokenValidationException("Exception while getting CustomerRightsTokens from claims", e);
        }

        // Both claims are read before either is checked, so a wrongly typed crt claim is reported
        // before a missing optData claim.
        if (optDataJsonString == null || optDataJsonString.trim().isEmpty()) {
            throw new AuthTokenValidationException("No opt data in authorization token");
        }
        try {
            optData = JacksonObjectMapperUtils.deserializeObjectFromJsonString(optDataJsonString, OptData.class);
        } catch (JsonParseException | JsonMappingException e) {
            throw new AuthTokenValidationException("Exception while deserializing optData", e);
        }
        // A missing or blank crt claim is rejected, but an empty JSON list "[]" passes and gives
        // an empty crts.
        if (crtsJsonString == null || crtsJsonString.trim().isEmpty()) {
            throw new AuthTokenValidationException("No CustomerRightsTokens in authorization token");
        }
        try {
            crts = JacksonObjectMapperUtils.deserializeObjectFromJsonString(crtsJsonString, CRT_LIST_TYPEREF);
        } catch (JsonParseException | JsonMappingException e) {
            throw new AuthTokenValidationException("Exception while deserializing CustomerRightsTokens", e);
        }
    }

    @Override
    public boolean equals(final Object o) {
        // Equality and hashCode use only the raw token string, so two tokens with identical claims
        // but different nonces or signatures are not equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ParsedDTJwt that = (ParsedDTJwt) o;

        if (!jwtString.equals(that.jwtString)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return jwtString.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ParsedDTJwt{");
        // Prints the complete token, signature included.
        sb.append("jwtString='").append(jwtString).append('\'');
        sb.append(", optData=").append(optData);
        sb.append(", crts=").append(crts);
        sb.append('}');
        return sb.toString();
    }
}
