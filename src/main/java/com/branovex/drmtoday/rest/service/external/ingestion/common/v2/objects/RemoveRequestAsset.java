/*
 * Jackson-mapped asset entry of a remove request, holding the asset id, variant id and the keys to
 * remove. Nulls are omitted from the output, and unknown input properties are ignored.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects;

import com.branovex.drmtoday.util.ToStringUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoveRequestAsset {

    @JsonProperty
    private String assetId;

    @JsonProperty
    private String variantId;

    /**
     * Starts empty and has no setter. Jackson fills it through the field annotation, and callers
     * add keys to the list that getKeys returns.
     */
    @JsonProperty
    private List<RemoveRequestKey> keys = new ArrayList<>();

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

    public List<RemoveRequestKey> getKeys() {
        return keys;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RemoveRequestAsset{");
        // The string ids are quoted by ToStringUtils, and the keys print through
        // RemoveRequestKey.toString.
        sb.append("assetId=").append(ToStringUtils.quote(assetId));
        sb.append(", variantId=").append(ToStringUtils.quote(variantId));
        sb.append(", keys=").append(keys);
        sb.append('}');
        return sb.toString();
    }
}
