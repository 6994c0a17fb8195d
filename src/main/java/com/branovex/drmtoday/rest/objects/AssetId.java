/*
 * Pairs an asset ID with an optional variant ID, used as a JSON value and as a value-equal key.
 * Two instances are equal only when both strings match, with null matching only null.
 */
package com.branovex.drmtoday.rest.objects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AssetId {

    /**
     * The fields carry the JSON annotations while the getters are ignored, so Jackson reads and
     * writes the fields directly. NON_NULL drops an unset variantId from the output.
     */
    @JsonProperty
    private String assetId;
    @JsonProperty
    private String variantId;

    public AssetId() {
    }

    public AssetId(String assetId, String variantId) {
        this.assetId = assetId;
        this.variantId = variantId;
    }

    @JsonIgnore
    public String getAssetId() {
        return assetId;
    }

    @JsonIgnore
    public String getVariantId() {
        return variantId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    @Override
    public String toString() {
        // A null variantId prints bare, and a set one prints in quotes, e.g. AssetId{assetId='a1',
        // variantId='v2'} or AssetId{assetId='a1', variantId=null}. A null assetId still prints
        // inside quotes.
        return "AssetId{" +
                "assetId='" + assetId + '\'' +
                ", variantId=" + (variantId == null ? "null" : ( "'" + variantId + "'")) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AssetId assetId1 = (AssetId) o;

        if (assetId != null ? !assetId.equals(assetId1.assetId) : assetId1.assetId != null) return false;
        if (variantId != null ? !variantId.equals(assetId1.variantId) : assetId1.variantId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: each null field contributes 0, and the result is 31 times the
        // assetId hash plus the variantId hash.
        int result = assetId != null ? assetId.hashCode() : 0;
        result = 31 * result + (variantId != null ? variantId.hashCode() : 0);
        return result;
    }
}
