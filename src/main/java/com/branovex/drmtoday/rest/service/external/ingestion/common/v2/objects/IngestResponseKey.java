/*
 * Records the result for one key of an ingested asset. It holds the stream type and key rotation
 * id echoed from the request, one identifier chosen by encryption type, an optional CENC save
 * result and a set of key-level error codes. forIngestRequestKey builds it from an
 * IngestRequestKey, and callers then attach errors or a CENCSaveKeyResponse. The fields carry no
 * @JsonProperty, so Jackson reaches them through the public getters and setters.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects;

import com.branovex.drmtoday.rest.objects.EncryptionInfoType;
import com.branovex.drmtoday.rest.objects.StreamType;
import com.branovex.drmtoday.util.ToStringUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashSet;
import java.util.Set;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IngestResponseKey {
    private StreamType streamType;
    private String keyRotationId;
    /**
     * keyId is filled only for CENC and wvAssetId only for WIDEVINE. The other one stays null and,
     * under NON_NULL, is left out of the JSON.
     */
    private byte[] keyId;
    private Long wvAssetId;
    /**
     * Stays null unless a caller sets it, in which case it is serialized as the nested systemId
     * map.
     */
    private CENCSaveKeyResponse cencResponse;

    /**
     * NON_EMPTY on the field also applies to the property that Jackson builds from the getter and
     * setter, so an empty error set is not written.
     */
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
    private Set<IngestResponseKeyError> errors = new HashSet<>();


    protected IngestResponseKey() {

    }

    public Set<IngestResponseKeyError> getErrors() {
        return errors;
    }

    public void setErrors(Set<IngestResponseKeyError> errors) {
        this.errors = errors;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    public String getKeyRotationId() {
        return keyRotationId;
    }

    public void setKeyRotationId(String keyRotationId) {
        this.keyRotationId = keyRotationId;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public Long getWvAssetId() {
        return wvAssetId;
    }

    public void setWvAssetId(Long wvAssetId) {
        this.wvAssetId = wvAssetId;
    }

    public CENCSaveKeyResponse getCencResponse() {
        return cencResponse;
    }

    public void setCencResponse(CENCSaveKeyResponse cencResponse) {
        this.cencResponse = cencResponse;
    }

    public static IngestResponseKey forIngestRequestKey(IngestRequestKey ingestRequestKey, EncryptionInfoType type) {
        IngestResponseKey ingestResponseKey = new IngestResponseKey();
        ingestResponseKey.setStreamType(ingestRequestKey.getStreamType());
        ingestResponseKey.setKeyRotationId(ingestRequestKey.getKeyRotationId());
        // A null type throws NullPointerException at the switch. Any type that is neither CENC nor
        // WIDEVINE sets neither identifier, which leaves keyId and wvAssetId both null.
        switch (type) {
            case CENC: {
                // For CENC the response carries the request's key id bytes, and the Widevine asset
                // id is not consulted at all.
                ingestResponseKey.setKeyId(ingestRequestKey.getKeyId());
                break;
            }
            case WIDEVINE: {
                // For WIDEVINE only the numeric asset id is echoed, so a key id present in the
                // request does not reach the response.
                ingestResponseKey.setWvAssetId(ingestRequestKey.getWvAssetId());
                break;
            }
        }

        return ingestResponseKey;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IngestResponseKey{");
        sb.append("streamType=").append(streamType);
        sb.append(", keyRotationId=").append(ToStringUtils.quote(keyRotationId));
        sb.append(", keyId=").append(ToStringUtils.byteArrayToHexString(keyId));
        sb.append(", wvAssetId=").append(wvAssetId);
        sb.append(", errors=").append(errors);
        // cencResponse is printed last through its own toString, which nests the per-system
        // metadata with hex PSSH bytes.
        sb.append(", cencResponse=").append(cencResponse);
        sb.append('}');
        return sb.toString();
    }
}
