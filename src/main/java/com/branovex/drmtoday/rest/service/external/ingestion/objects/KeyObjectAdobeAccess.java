/*
 * Holds an Adobe Access key for ingestion, with its license id, license acquisition URL and stream
 * type, on top of the content, variant and file fields inherited from KeyObject. Jackson carries
 * the key material as raw bytes plus an algorithm name. getSecretKey and setSecretKey convert
 * between those two fields and a javax.crypto SecretKey for callers working through
 * SecretKeyHolder. Null fields are left out of the JSON.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.objects;

import com.branovex.drmtoday.rest.objects.StreamType;
import com.branovex.drmtoday.rest.util.SecretKeyHolder;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.UUID;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Adobe Access secret keys
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class KeyObjectAdobeAccess extends KeyObject implements SecretKeyHolder {

    /**
     * Encoded key bytes; Jackson writes a byte array as a Base64 string.
     */
    @JsonProperty
    public byte[] key;

    /**
     * Algorithm name taken from SecretKey.getAlgorithm; getSecretKey needs it together with key to
     * rebuild the SecretKey.
     */
    @JsonProperty
    public String type;

    /**
     * Adobe Access license uuid
     */
    public UUID licenseId;

    /**
     * Adobe Access license acquisition url
     */
    public String adobeAccessLicenseAcquisitionUrl;

    public StreamType streamType;

    public KeyObjectAdobeAccess() {
    }


    /**
     * The first three values go to the KeyObject constructor; key, type, license id and URL stay
     * null until set.
     */
    public KeyObjectAdobeAccess(String contentId, String variantId, String fileName, StreamType streamType) {
        super(contentId, variantId, fileName);
        this.streamType = streamType;
    }

    @Override
    @JsonIgnore
    public SecretKey getSecretKey() {
        // Returns null unless both the bytes and the algorithm are present; an empty byte array
        // makes the SecretKeySpec constructor throw IllegalArgumentException.
        return key != null && type != null ? new SecretKeySpec(key, type) : null;
    }

    @Override
    @JsonIgnore
    public void setSecretKey(SecretKey key) {
        // A null key is ignored, so any earlier key and type values stay in place rather than
        // being cleared.
        if (key != null) {
            this.key = key.getEncoded();
            this.type = key.getAlgorithm();
        }
    }

    public UUID getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(UUID licenseId) {
        this.licenseId = licenseId;
    }

    public String getAdobeAccessLicenseAcquisitionUrl() {
        return adobeAccessLicenseAcquisitionUrl;
    }

    public void setAdobeAccessLicenseAcquisitionUrl(String adobeAccessLicenseAcquisitionUrl) {
        this.adobeAccessLicenseAcquisitionUrl = adobeAccessLicenseAcquisitionUrl;
    }


    public StreamType getStreamType() {
        return streamType;
    }

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }


    @Override
    public String toString() {
        // Prints the algorithm name but never the key bytes.
        final StringBuilder sb = new StringBuilder();
        sb.append("KeyObjectAdobeAccess");
        sb.append("{type='").append(type).append('\'');
        sb.append(", keyId=").append(licenseId);
        sb.append(", adobeAccessLicenseAcquisitionUrl='").append(adobeAccessLicenseAcquisitionUrl).append('\'');
        sb.append(", contentId='").append(assetId).append('\'');
        sb.append(", variantId='").append(variantId).append('\'');
        sb.append(", fileName='").append(fileName).append('\'');
        sb.append(", streamType=").append(streamType);
        sb.append('}');
        return sb.toString();
    }
}
