/*
 * Holds one license delivery log record as a JSON transfer object, the element type that the
 * license-delivery log endpoint receives in a list. Code fills a record through one of two public
 * constructors, which differ only in whether the merchant is given by UUID or by name. The other
 * merchant field stays null. Jackson builds instances through the protected no-argument
 * constructor. After construction, only oid and merchantUUID can be changed through setters; every
 * other field is exposed read-only through its getter.
 */
package com.branovex.drmtoday.rest.dblog.v1.model;

import com.branovex.drmtoday.rest.objects.DRMScheme;
import com.branovex.drmtoday.rest.objects.DeliveryStatus;
import com.branovex.drmtoday.rest.objects.DeliveryType;
import com.branovex.drmtoday.rest.objects.ProfileType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;
import java.util.UUID;

/**
 * NON_NULL leaves null fields out of the written JSON, so the merchant field that a constructor
 * left unset does not appear at all. Unknown incoming properties are skipped instead of failing
 * deserialization.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LicenseDeliveryLogTO {

    private UUID oid;
    private Date deliveryDate;
    private UUID merchantUUID;
    private String merchantName;
    private String userId;
    private String sessionId;
    private String accountingId;
    private String assetId;
    private String variantId;
    private String clientId;
    private DRMScheme drmScheme;
    private ProfileType profile;
    private String reason;
    private String authMessage;
    private String customerRightsToken;
    private String requestId;
    private String internalRequestId;
    private DeliveryStatus status;
    private DeliveryType type;
    private String ipAddress;
    private String region;

    /**
     * Protected, so code outside the package and subclasses must use a full constructor; Jackson
     * can still call it reflectively and then fill the fields.
     */
    protected LicenseDeliveryLogTO() {
    }

    /**
     * Builds a record keyed by merchant UUID; merchantName stays null and is therefore omitted
     * from JSON output.
     */
    public LicenseDeliveryLogTO(UUID oid, Date deliveryDate, UUID merchantUUID, String userId, String sessionId, String accountingId,
                                String assetId, String variantId, String clientId, DRMScheme drmScheme, ProfileType profile,
                                String reason, String authMessage, String customerRightsToken, String requestId,
                                String internalRequestId, DeliveryStatus status, DeliveryType type, String ipAddress,
                                String region) {
        this.oid = oid;
        this.deliveryDate = deliveryDate;
        this.merchantUUID = merchantUUID;
        this.userId = userId;
        this.sessionId = sessionId;
        this.accountingId = accountingId;
        this.assetId = assetId;
        this.variantId = variantId;
        this.clientId = clientId;
        this.drmScheme = drmScheme;
        this.profile = profile;
        this.reason = reason;
        this.authMessage = authMessage;
        this.customerRightsToken = customerRightsToken;
        this.requestId = requestId;
        this.internalRequestId = internalRequestId;
        this.status = status;
        this.type = type;
        this.ipAddress = ipAddress;
        this.region = region;
    }

    /**
     * Mirrors the UUID constructor but stores merchantName and leaves merchantUUID null. The two
     * overloads differ only in the third parameter's type, so a call with a bare null in that
     * position is ambiguous and needs a cast to UUID or String.
     */
    public LicenseDeliveryLogTO(UUID oid, Date deliveryDate, String merchantName, String userId, String sessionId, String accountingId,
                                String assetId, String variantId, String clientId, DRMScheme drmScheme, ProfileType profile,
                                String reason, String authMessage, String customerRightsToken, String requestId,
                                String internalRequestId, DeliveryStatus status, DeliveryType type, String ipAddress,
                                String region) {
        this.oid = oid;
        this.deliveryDate = deliveryDate;
        this.merchantName = merchantName;
        this.userId = userId;
        this.sessionId = sessionId;
        this.accountingId = accountingId;
        this.assetId = assetId;
        this.variantId = variantId;
        this.clientId = clientId;
        this.drmScheme = drmScheme;
        this.profile = profile;
        this.reason = reason;
        this.authMessage = authMessage;
        this.customerRightsToken = customerRightsToken;
        this.requestId = requestId;
        this.internalRequestId = internalRequestId;
        this.status = status;
        this.type = type;
        this.ipAddress = ipAddress;
        this.region = region;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public UUID getMerchantUUID() {
        return merchantUUID;
    }

    /**
     * Lets a record built by merchant name receive its UUID later; merchantName is kept, so both
     * fields then appear in JSON.
     */
    public void setMerchantUUID(UUID merchantUUID) {
        this.merchantUUID = merchantUUID;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccountingId() {
        return accountingId;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getVariantId() {
        return variantId;
    }

    public String getClientId() {
        return clientId;
    }

    public DRMScheme getDrmScheme() {
        return drmScheme;
    }

    public ProfileType getProfile() {
        return profile;
    }

    public String getReason() {
        return reason;
    }

    public String getAuthMessage() {
        return authMessage;
    }

    public String getCustomerRightsToken() {
        return customerRightsToken;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getInternalRequestId() {
        return internalRequestId;
    }

    public DeliveryStatus getStatus() {
        return status;
    }

    public DeliveryType getType() {
        return type;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public UUID getOid() {
        return oid;
    }

    /**
     * The record's own identifier can be assigned after construction, for example when a caller
     * builds the record first and then allocates its id.
     */
    public void setOid(UUID oid) {
        this.oid = oid;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order under the prefix LicenseDeliveryTO. String fields
        // are wrapped in single quotes, so a null userId prints as userId='null'. UUIDs, the date,
        // the enums and merchantName are printed without quotes.
        final StringBuilder sb = new StringBuilder("LicenseDeliveryTO{");
        sb.append("oid=").append(oid);
        sb.append(", deliveryDate=").append(deliveryDate);
        sb.append(", merchantUUID=").append(merchantUUID);
        sb.append(", merchantName=").append(merchantName);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", sessionId='").append(sessionId).append('\'');
        sb.append(", accountingId='").append(accountingId).append('\'');
        sb.append(", assetId='").append(assetId).append('\'');
        sb.append(", variantId='").append(variantId).append('\'');
        sb.append(", clientId='").append(clientId).append('\'');
        sb.append(", drmScheme=").append(drmScheme);
        sb.append(", profile=").append(profile);
        sb.append(", reason='").append(reason).append('\'');
        sb.append(", authMessage='").append(authMessage).append('\'');
        sb.append(", customerRightsToken='").append(customerRightsToken).append('\'');
        sb.append(", requestId='").append(requestId).append('\'');
        sb.append(", internalRequestId='").append(internalRequestId).append('\'');
        sb.append(", status=").append(status);
        sb.append(", type=").append(type);
        sb.append(", ipAddress='").append(ipAddress).append('\'');
        sb.append(", region='").append(region).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
