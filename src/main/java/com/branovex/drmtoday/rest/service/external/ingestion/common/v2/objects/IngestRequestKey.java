/*
 * Jackson-mapped key entry holding the stream type, rotation id, key id, key bytes, algorithm, IV
 * and a Long asset number. With no field annotations, Jackson finds the properties through the
 * getter and setter pairs. Null values are omitted from written JSON, and Jackson writes byte
 * arrays as Base64 by default. The arrays are stored and returned as given, not copied.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects;

import com.branovex.drmtoday.rest.objects.StreamType;
import com.branovex.drmtoday.util.ToStringUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IngestRequestKey {

    private StreamType streamType;
    private String keyRotationId;
    private byte[] keyId;
    private byte[] key;
    private String algorithm;
    private byte[] iv;
    /**
     * Boxed Long, so an unset value stays null and is omitted from the output.
     */
    private Long wvAssetId;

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

    /**
     * Returns the stored array itself, so changing it changes the key id this object holds.
     */
    public byte[] getKeyId() {
        return keyId;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public byte[] getIv() {
        return iv;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public Long getWvAssetId() {
        return wvAssetId;
    }

    public void setWvAssetId(Long wvAssetId) {
        this.wvAssetId = wvAssetId;
    }

    @Override
    public String toString() {
        // The key bytes are left out of this string. The key id and IV are printed as hex through
        // ToStringUtils, and the string values are quoted.
        final StringBuilder sb = new StringBuilder("IngestRequestKey{");
        sb.append("streamType=").append(streamType);
        sb.append(", keyRotationId=").append(ToStringUtils.quote(keyRotationId));
        sb.append(", keyId=").append(ToStringUtils.byteArrayToHexString(keyId));
        sb.append(", algorithm=").append(ToStringUtils.quote(algorithm));
        sb.append(", iv=").append(ToStringUtils.byteArrayToHexString(iv));
        sb.append(", wvAssetId=").append(wvAssetId);
        sb.append('}');
        return sb.toString();
    }
}
