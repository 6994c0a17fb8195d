/*
 * Holds a PlayReady key for ingestion, with its key id, a flag and identifier for track-specific
 * keys, the license and license UI acquisition URLs and the stream type. The content, variant and
 * file fields come from KeyObject. As with the Adobe Access class, the key material travels
 * through Jackson as raw bytes plus an algorithm name. getSecretKey and setSecretKey convert
 * between those fields and a javax.crypto SecretKey for code that works through SecretKeyHolder.
 * Null fields are omitted when serialized.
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
 * PlayReady secret keys
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class KeyObjectPlayReady extends KeyObject implements SecretKeyHolder {

    /**
     * Encoded key bytes; Jackson writes a byte array as a Base64 string.
     */
    @JsonProperty
    public byte[] key;

    /**
     * Algorithm name from SecretKey.getAlgorithm, needed together with key to rebuild the
     * SecretKey.
     */
    @JsonProperty
    public String type;


    public UUID keyId;

    /**
     * Primitive, so it defaults to false and, never being null, is always written despite the
     * NON_NULL setting.
     */
    public boolean trackSpecificKey;

    public String trackIdentifier;

    /**
     * PlayReady license acquisition service url
     */
    public String playReadyLicenseAcquisitionUrl;

    /**
     * PlayReady license UI acquisition service url
     */
    public String playReadyLicenseAcquisitionUiUrl;

    public StreamType streamType;


    public KeyObjectPlayReady() {
    }


    /**
     * The first three values go to the KeyObject constructor; every other field keeps its default
     * until set.
     */
    public KeyObjectPlayReady(String contentId, String variantId, String fileName, StreamType streamType) {
        super(contentId, variantId, fileName);
        this.streamType = streamType;
    }

    @Override
    @JsonIgnore
    public SecretKey getSecretKey() {
        // Returns null unless both bytes and algorithm are set; an empty byte array makes the
        // SecretKeySpec constructor throw IllegalArgumentException.
        return key != null && type != null ? new SecretKeySpec(key, type) : null;
    }

    @Override
    @JsonIgnore
    public void setSecretKey(SecretKey key) {
        // Passing null leaves the existing key and type untouched instead of clearing them.
        if (key != null) {
            this.key = key.getEncoded();
            this.type = key.getAlgorithm();
        }
    }

    public UUID getKeyId() {
        return keyId;
    }

    public void setKeyId(UUID keyId) {
        this.keyId = keyId;
    }

    public boolean isTrackSpecificKey() {
        return trackSpecificKey;
    }

    public void setTrackSpecificKey(boolean trackSpecificKey) {
        this.trackSpecificKey = trackSpecificKey;
    }

    public String getTrackIdentifier() {
        return trackIdentifier;
    }

    public void setTrackIdentifier(String trackIdentifier) {
        this.trackIdentifier = trackIdentifier;
    }

    public String getPlayReadyLicenseAcquisitionUrl() {
        return playReadyLicenseAcquisitionUrl;
    }

    public void setPlayReadyLicenseAcquisitionUrl(String playReadyLicenseAcquisitionUrl) {
        this.playReadyLicenseAcquisitionUrl = playReadyLicenseAcquisitionUrl;
    }

    public String getPlayReadyLicenseAcquisitionUiUrl() {
        return playReadyLicenseAcquisitionUiUrl;
    }

    public void setPlayReadyLicenseAcquisitionUiUrl(String playReadyLicenseAcquisitionUiUrl) {
        this.playReadyLicenseAcquisitionUiUrl = playReadyLicenseAcquisitionUiUrl;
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
        sb.append("KeyObjectPlayReady");
        sb.append("{type='").append(type).append('\'');
        sb.append(", keyId=").append(keyId);
        sb.append(", trackSpecificKey=").append(trackSpecificKey);
        sb.append(", trackIdentifier='").append(trackIdentifier).append('\'');
        sb.append(", playReadyLicenseAcquisitionUrl='").append(playReadyLicenseAcquisitionUrl).append('\'');
        sb.append(", playReadyLicenseAcquisitionUiUrl='").append(playReadyLicenseAcquisitionUiUrl).append('\'');
        sb.append(", contentId='").append(assetId).append('\'');
        sb.append(", variantId='").append(variantId).append('\'');
        sb.append(", fileName='").append(fileName).append('\'');
        sb.append(", streamType=").append(streamType);
        sb.append('}');
        return sb.toString();
    }
}
