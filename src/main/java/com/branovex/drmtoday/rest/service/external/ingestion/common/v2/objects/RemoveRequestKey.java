/*
 * Jackson-mapped key entry of a remove request, holding the key id bytes, rotation id and stream
 * type. Jackson finds these through the getters and setters because the fields have no
 * annotations. Null values are omitted from written JSON, and unknown properties are ignored on
 * read.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects;

import com.branovex.drmtoday.rest.objects.StreamType;
import com.branovex.drmtoday.util.ToStringUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoveRequestKey {

    private byte[] keyId;
    private String keyRotationId;
    private StreamType streamType;

    /**
     * Returns the stored array itself rather than a copy.
     */
    public byte[] getKeyId() {
        return keyId;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public String getKeyRotationId() {
        return keyRotationId;
    }

    public void setKeyRotationId(String keyRotationId) {
        this.keyRotationId = keyRotationId;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RemoveRequestKey{");
        // The key id is printed as hex through ToStringUtils rather than as an array reference,
        // and the rotation id is quoted.
        sb.append("keyId=").append(ToStringUtils.byteArrayToHexString(keyId));
        sb.append(", keyRotationId=").append(ToStringUtils.quote(keyRotationId));
        sb.append(", streamType=").append(streamType);
        sb.append('}');
        return sb.toString();
    }
}
