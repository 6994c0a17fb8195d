/*
 * Collects CENCResponseMetadata entries in a map keyed by each entry's systemId, and that map
 * serializes as a JSON object named systemId.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashMap;
import java.util.Map;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CENCSaveKeyResponse {

    public CENCSaveKeyResponse() {

    }

    public CENCSaveKeyResponse(CENCResponseMetadata... metadatas) {
        for (CENCResponseMetadata metadata : metadatas) {
            addMetadata(metadata);
        }
    }

    /**
     * A later entry with the same systemId replaces the earlier one, so new CENCSaveKeyResponse(a,
     * b) with equal ids keeps only b. A null argument throws NullPointerException on the field
     * read.
     */
    public final void addMetadata(CENCResponseMetadata metadata) {
        systemId.put(metadata.systemId, metadata);
    }

    public Map<String, CENCResponseMetadata> systemId = new HashMap<>();

    @Override
    public String toString() {
        return "CENCSaveKeyResponse{" +
                "systemId=" + systemId +
                '}';
    }
}
