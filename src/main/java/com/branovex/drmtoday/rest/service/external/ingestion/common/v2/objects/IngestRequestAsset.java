/*
 * Jackson-mapped asset entry of an ingest request. It holds the encryption type, asset and variant
 * ids, and the list of keys to ingest. Null type or id values are omitted from written JSON, and
 * unknown properties are ignored on read.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects;

import com.branovex.drmtoday.rest.objects.EncryptionInfoType;
import com.branovex.drmtoday.util.ToStringUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IngestRequestAsset {

    @JsonProperty
    private EncryptionInfoType type;

    @JsonProperty
    private String assetId;

    @JsonProperty
    private String variantId;

    /**
     * Serialized under the JSON name keys. The list starts empty, so callers can add keys through
     * getIngestKeys without a null check.
     */
    @JsonProperty("keys")
    private List<IngestRequestKey> ingestKeys = new ArrayList<>();

    public EncryptionInfoType getType() {
        return type;
    }

    public void setType(EncryptionInfoType type) {
        this.type = type;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    /**
     * Returns the stored list itself, so adding to it changes what gets serialized.
     */
    public List<IngestRequestKey> getIngestKeys() {
        return ingestKeys;
    }

    /**
     * Replaces the list. After null is passed, NON_NULL drops keys from the output and
     * getIngestKeys returns null.
     */
    public void setIngestKeys(List<IngestRequestKey> ingestKeys) {
        this.ingestKeys = ingestKeys;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IngestRequestAsset{");
        sb.append("type=").append(type);
        // The string ids go through ToStringUtils.quote, and the keys list prints through each
        // IngestRequestKey's toString.
        sb.append(", assetId=").append(ToStringUtils.quote(assetId));
        sb.append(", variantId=").append(ToStringUtils.quote(variantId));
        sb.append(", keys=").append(ingestKeys);
        sb.append('}');
        return sb.toString();
    }
}
