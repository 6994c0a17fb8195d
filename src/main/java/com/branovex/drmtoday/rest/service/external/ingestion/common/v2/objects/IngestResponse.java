/*
 * Holds the JSON result of the ingest call as a list of IngestResponseAsset. The list starts empty
 * and is exposed live through getAssets, so callers fill it through the returned reference. Null
 * fields are omitted when writing and unknown properties are ignored when reading.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IngestResponse {
    @JsonProperty
    private List<IngestResponseAsset> assets = new ArrayList<>();

    public List<IngestResponseAsset> getAssets() {
        return assets;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IngestResponseCommon{");
        sb.append("assets=").append(assets);
        sb.append('}');
        return sb.toString();
    }
}
