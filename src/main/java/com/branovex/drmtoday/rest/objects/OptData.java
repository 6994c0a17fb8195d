/*
 * Jackson-mapped bean for a merchant, session id and user id. Because of NON_NULL inclusion,
 * fields left null are left out of written JSON, and unknown properties in read JSON are skipped.
 * The setters can be called in any order, and each field stays null until it is set.
 */
package com.branovex.drmtoday.rest.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The optional data of a DRMtoday upfront auth token: who asks, in which session.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OptData {

    @JsonProperty
    private String merchant;
    @JsonProperty
    private String sessionId;
    @JsonProperty
    private String userId;

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OptData{");
        sb.append("merchant='").append(merchant).append('\'');
        sb.append(", sessionId='").append(sessionId).append('\'');
        sb.append(", userId='").append(userId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
