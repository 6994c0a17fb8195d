/*
 * Records the outcome for one requested asset: its assetId and variantId echoed back, a list of
 * per-key results and a set of asset-level error codes. The no-arg constructor is protected, so
 * code outside the package and its subclasses builds instances through forIngestRequestAsset.
 * After that, keys and errors are filled through the live getters or replaced with the setters.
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
public class IngestResponseAsset {

    @JsonProperty
    private String assetId;

    @JsonProperty
    private String variantId;

    @JsonProperty
    private List<IngestResponseKey> keys = new ArrayList<>();

    /**
     * NON_EMPTY drops an empty or null error set from the JSON. keys only carries the class-level
     * NON_NULL rule, so an empty key list is still written as [].
     */
    @JsonProperty
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
    private Set<IngestResponseAssetError> errors = new HashSet<>();


    protected IngestResponseAsset() {

    }

    /**
     * Because errors is a set, adding the same code twice leaves a single entry.
     */
    public Set<IngestResponseAssetError> getErrors() {
        return errors;
    }

    /**
     * Passing null leaves errors out of the JSON, but getErrors then returns null and callers that
     * add to it would fail.
     */
    public void setErrors(Set<IngestResponseAssetError> errors) {
        this.errors = errors;
    }

    public List<IngestResponseKey> getKeys() {
        return keys;
    }

    public void setKeys(List<IngestResponseKey> keys) {
        this.keys = keys;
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
     * Only the identifiers are copied, and keys and errors start empty. For example, a request
     * asset with assetId a1 and no variantId becomes assetId a1 with variantId null, which is left
     * out of the JSON, plus keys [].
     */
    public static IngestResponseAsset forIngestRequestAsset(IngestRequestAsset ingestRequestAsset) {
        IngestResponseAsset ingestResponseAsset = new IngestResponseAsset();
        ingestResponseAsset.setAssetId(ingestRequestAsset.getAssetId());
        ingestResponseAsset.setVariantId(ingestRequestAsset.getVariantId());
        return ingestResponseAsset;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IngestResponseAsset{");
        sb.append("assetId=").append(ToStringUtils.quote(assetId));
        sb.append(", variantId=").append(ToStringUtils.quote(variantId));
        sb.append(", keys=").append(keys);
        sb.append(", errors=").append(errors);
        sb.append('}');
        return sb.toString();
    }
}
