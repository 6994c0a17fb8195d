/*
 * Records the outcome for one asset of a remove call: its assetId and variantId echoed back, a
 * list of per-key results and a set of asset-level error codes. forRemoveRequestAsset copies the
 * identifiers. keys and errors have no setters, so they are filled through the live collections
 * their getters return.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects;

import com.branovex.drmtoday.util.ToStringUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoveResponseAsset {
    @JsonProperty
    private String assetId;

    @JsonProperty
    private String variantId;

    @JsonProperty
    private List<RemoveResponseKey> keys = new ArrayList<>();

    /**
     * No NON_EMPTY setting applies here, unlike in IngestResponseAsset, so an empty set is still
     * written as an empty JSON array.
     */
    @JsonProperty
    private Set<RemoveResponseAssetError> errors = new HashSet<>();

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

    public List<RemoveResponseKey> getKeys() {
        return keys;
    }

    public Set<RemoveResponseAssetError> getErrors() {
        return errors;
    }

    /**
     * For example, a request asset with assetId a1 and variantId v2 yields assetId a1, variantId
     * v2, keys [] and errors [].
     */
    public static RemoveResponseAsset forRemoveRequestAsset(RemoveRequestAsset removeRequestAsset) {
        RemoveResponseAsset removeResponseAsset = new RemoveResponseAsset();
        removeResponseAsset.setAssetId(removeRequestAsset.getAssetId());
        removeResponseAsset.setVariantId(removeRequestAsset.getVariantId());
        return removeResponseAsset;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RemoveResponseAsset{");
        sb.append("assetId=").append(ToStringUtils.quote(assetId));
        sb.append(", variantId=").append(ToStringUtils.quote(variantId));
        sb.append(", keys=").append(keys);
        sb.append(", errors=").append(errors);
        sb.append('}');
        return sb.toString();
    }
}
