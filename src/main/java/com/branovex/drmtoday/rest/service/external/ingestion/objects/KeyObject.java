package com.branovex.drmtoday.rest.service.external.ingestion.objects;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What all key objects share: the asset they belong to and the ingested file.
 */
public abstract class KeyObject {
    @JsonProperty
    public String assetId;
    @JsonProperty
    public String variantId;
    @JsonProperty
    public String fileName;

    protected KeyObject() {
        // serialization
    }

    protected KeyObject(String assetId, String variantId, String fileName) {
        this.assetId = assetId;
        this.variantId = variantId;
        this.fileName = fileName;
    }
}
