/*
 * Records the result for one key of a remove call: the keyId, key rotation id and stream type
 * echoed from a RemoveRequestKey, plus a set of key-level error codes.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects;

import com.branovex.drmtoday.rest.objects.StreamType;
import com.branovex.drmtoday.util.ToStringUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashSet;
import java.util.Set;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoveResponseKey {

    private byte[] keyId;
    private String keyRotationId;
    private StreamType streamType;
    /**
     * Has only a getter, so codes are added to this live set. Only nulls are excluded, so an empty
     * set still appears in the JSON.
     */
    private Set<RemoveResponseKeyError> errors = new HashSet<>();

    public Set<RemoveResponseKeyError> getErrors() {
        return errors;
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

    public byte[] getKeyId() {
        return keyId;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    /**
     * Copies all three identifiers without a condition, unlike IngestResponseKey, which picks one
     * by encryption type. errors starts empty.
     */
    public static RemoveResponseKey forIngestRequestKey(RemoveRequestKey removeRequestKey) {
        RemoveResponseKey removeResponseKey = new RemoveResponseKey();
        removeResponseKey.setStreamType(removeRequestKey.getStreamType());
        removeResponseKey.setKeyRotationId(removeRequestKey.getKeyRotationId());
        removeResponseKey.setKeyId(removeRequestKey.getKeyId());
        return removeResponseKey;
    }

    @Override
    public String toString() {
        // errors is not part of this text, so logged results show the identifiers but no error
        // codes.
        final StringBuilder sb = new StringBuilder("RemoveResponseKey{");
        sb.append("keyId=").append(ToStringUtils.byteArrayToHexString(keyId));
        sb.append(", keyRotationId=").append(ToStringUtils.quote(keyRotationId));
        sb.append(", streamType=").append(streamType);
        sb.append('}');
        return sb.toString();
    }
}
