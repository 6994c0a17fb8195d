/*
 * One per-system entry describing the outcome of saving a CENC key, with a name, an XML fragment
 * and raw PSSH box bytes. systemId is kept off the JSON output because CENCSaveKeyResponse uses it
 * as the map key for the entry instead. NON_NULL drops any other field left null.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import javax.xml.bind.DatatypeConverter;

/**
 * This object gives more insights about the result of saving a new key for CENC.
 *
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CENCResponseMetadata {
    @JsonIgnore
    public String systemId;
    public String name;
    public String xmlFragment;
    /**
     * Jackson writes a byte array as a Base64 string by default.
     */
    public byte[] psshBoxContent;

    public CENCResponseMetadata() {}

    public CENCResponseMetadata(String systemId, String name, String xmlFragment, byte[] psshBoxContent) {
        this.systemId = systemId;
        this.name = name;
        this.xmlFragment = xmlFragment;
        this.psshBoxContent = psshBoxContent;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CENCResponseMetadata{");
        sb.append("systemId='").append(systemId).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", xmlFragment='").append(xmlFragment).append('\'');
        // A byte array's own toString shows only an identity hash, so the bytes are printed as
        // uppercase hex, and a null array is printed as the text null.
        sb.append(", psshBoxContent=").append(psshBoxContent == null ? "null" : DatatypeConverter.printHexBinary(psshBoxContent));
        sb.append('}');
        return sb.toString();
    }
}
