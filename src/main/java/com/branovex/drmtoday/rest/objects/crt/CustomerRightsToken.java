/*
 * Holds one token as public fields that Jackson binds directly. NON_NULL inclusion drops every
 * null field from written JSON, so values that were never set do not appear, and unknown incoming
 * properties are ignored. The boxed Integer and Boolean fields let an absent value stay distinct
 * from 0 or false.
 */
package com.branovex.drmtoday.rest.objects.crt;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * A DRMtoday CustomerRightsToken (CRT): the rights an upfront auth token grants for one asset.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerRightsToken {
    @JsonProperty
    public String assetId;
    @JsonProperty
    public String variantId;
    @JsonProperty
    public String accountingId;
    @JsonProperty
    public String userId;
    /**
     * Written as a wrapper object keyed by the subtype name declared on Profile, for example
     * "profile":{"purchase":{}}.
     */
    @JsonProperty
    public Profile profile;
    @JsonProperty
    public String message;
    @JsonProperty
    public String sessionId;
    @JsonProperty
    public OutputProtection outputProtection;
    /**
     * Boxed so that null, which is omitted from JSON, differs from an explicit 0.
     */
    @JsonProperty
    public Integer nrOfSimultaneousStreams;
    /**
     * Boxed so that null, which is omitted from JSON, differs from an explicit false.
     */
    @JsonProperty
    public Boolean storeLicense;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the fields.
     */
    public CustomerRightsToken() {
        // serialization
    }

    /**
     * variantId is not a parameter here. It stays null unless the field is set directly, and while
     * it is null it is left out of written JSON.
     */
    public CustomerRightsToken(String userId, String accountingId, String assetId, Profile profile, String message,
                               String sessionId, OutputProtection outputProtection, Integer nrOfSimultaneousStreams,
                               Boolean storeLicense) {
        this.userId = userId;
        this.accountingId = accountingId;
        this.assetId = assetId;
        this.profile = profile;
        this.message = message;
        this.sessionId = sessionId;
        this.outputProtection = outputProtection;
        this.nrOfSimultaneousStreams = nrOfSimultaneousStreams;
        this.storeLicense = storeLicense;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CustomerRightsToken{");
        sb.append("assetId='").append(assetId).append('\'');
        sb.append(", variantId='").append(variantId).append('\'');
        sb.append(", accountingId='").append(accountingId).append('\'');
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", profile=").append(profile);
        sb.append(", message='").append(message).append('\'');
        sb.append(", sessionId='").append(sessionId).append('\'');
        sb.append(", outputProtection=").append(outputProtection);
        sb.append(", nrOfSimultaneousStreams=").append(nrOfSimultaneousStreams);
        sb.append(", storeLicense=").append(storeLicense);
        sb.append('}');
        return sb.toString();
    }
}
