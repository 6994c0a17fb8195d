/*
 * Holds the JSON result of the remove call, with one RemoveResponseAsset per asset. The list is
 * written under the property name removeResponseAssets, not assets as in RemoveRequest and
 * IngestResponse. It starts empty and is filled through the live getter.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoveResponse {
    @JsonProperty
    private List<RemoveResponseAsset> removeResponseAssets = new ArrayList<>();

    public List<RemoveResponseAsset> getRemoveResponseAssets() {
        return removeResponseAssets;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RemoveResponseCommon{");
        sb.append("removeResponseAssets=").append(removeResponseAssets);
        sb.append('}');
        return sb.toString();
    }
}
