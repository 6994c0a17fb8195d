/*
 * Response body for saving a CENC key, mapping each system id to its metadata entry. Both
 * constructors start from an empty HashMap, and the varargs one adds every entry through
 * addMetadata.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashMap;
import java.util.Map;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CENCSaveKeyResponse {

    /**
     * This map contains information about the saved key. The key of the map is the system id.
     */
    public Map<String, CENCResponseMetadata> systemId = new HashMap<String, CENCResponseMetadata>();

    public CENCSaveKeyResponse() {
    }

    /**
     * Calling with no arguments gives an empty map; a null entry throws NullPointerException when
     * its systemId is read.
     */
    public CENCSaveKeyResponse(CENCResponseMetadata... metadatas) {
        for (CENCResponseMetadata metadata : metadatas) {
            addMetadata(metadata);
        }
    }

    /**
     * Keyed by the entry's own systemId, so a later entry with the same id replaces the earlier
     * one. Being final, it cannot be overridden while the constructor calls it.
     */
    public final void addMetadata(CENCResponseMetadata metadata) {
        systemId.put(metadata.systemId, metadata);
    }

    @Override
    public String toString() {
        return "CENCSaveKeyResponse{" +
                "systemId=" + systemId +
                '}';
    }

}
