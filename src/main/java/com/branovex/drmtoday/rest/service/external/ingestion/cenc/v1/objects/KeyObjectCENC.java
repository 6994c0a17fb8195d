/*
 * Holds one content key for CENC ingestion: asset and variant ids, key id, raw key bytes with
 * their algorithm name, stream type and free-form string metadata, all bound to JSON through the
 * annotated private fields. Key material arrives either as raw bytes plus a type or as a
 * SecretKey, whose encoded bytes and algorithm are copied in. getSecretKey rebuilds a
 * SecretKeySpec from the stored bytes and getType, which falls back to AES when no type is set.
 * toString prints the key id as hex and leaves the key bytes out.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects;

import com.branovex.drmtoday.rest.objects.StreamType;
import com.branovex.drmtoday.rest.util.SecretKeyHolder;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class KeyObjectCENC implements SecretKeyHolder {
    @JsonProperty
    private String assetId;
    @JsonProperty
    private String variantId;

    @JsonProperty
    private Map<String, String> keyMetadata;
    /**
     * Raw key bytes, written to JSON as Base64 by Jackson.
     */
    @JsonProperty
    private byte[] key;
    @JsonProperty
    private String type;
    @JsonProperty
    private byte[] keyId;
    @JsonProperty
    private StreamType streamType;
    /**
     * The algorithm getType reports while type is null.
     */
    @JsonIgnore
    private static final String DEFAULT_KEY_TYPE = "AES";
    

    // serialization
    public KeyObjectCENC() {}
    
    /**
     * Arrays and the map are stored as given, so later changes the caller makes to them show
     * through this object.
     */
    public KeyObjectCENC(String assetId, String variantId, byte[] keyId, byte[] key, String type, Map<String, String> keyMetadata, StreamType streamType) {
        this.assetId = assetId;
        this.variantId = variantId;
        this.keyId = keyId;
        this.keyMetadata = keyMetadata;
        this.streamType = streamType;
        this.key = key;
        this.type = type;
    }
    
    public KeyObjectCENC(String assetId, String variantId, byte[] keyId, SecretKey key, Map<String, String> keyMetadata, StreamType streamType) {
        this.assetId = assetId;
        this.variantId = variantId;
        this.keyId = keyId;
        this.keyMetadata = keyMetadata;
        this.streamType = streamType;
        // A null SecretKey leaves key and type null, so getSecretKey returns null and getType
        // reports AES.
        if (key != null) {
            this.key = key.getEncoded();
            this.type = key.getAlgorithm();
        }
    }

    public String getAssetId() {
        return assetId;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setType(String type) {
        this.type = type;
    }

    public byte[] getKey() {
        return key;
    }

    @Override
    @JsonIgnore
    public void setSecretKey(SecretKey secretKey) {
        if (secretKey != null) {
            this.key = secretKey.getEncoded();
            this.type = secretKey.getAlgorithm();
        }
    }

    @Override
    @JsonIgnore
    public SecretKeySpec getSecretKey() {
        // Without key bytes there is no key to build; for example, 16 key bytes with type null
        // give a SecretKeySpec with algorithm AES. SecretKeySpec rejects an empty array with
        // IllegalArgumentException.
        if (getKey() == null) {
            return null;
        }
        return new SecretKeySpec(key, getType());
    }

    public String getType() {
        // The default is applied only on read; the field itself stays null.
        if (type == null) {
            return DEFAULT_KEY_TYPE;
        }
        return type;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    public Map<String, String> getKeyMetadata() {
        return keyMetadata;
    }

    public void setKeyMetadata(Map<String, String> keyMetadata) {
        this.keyMetadata = keyMetadata;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(KeyObjectCENC.class.getSimpleName());
        // Reads the field rather than getType, so an unset type prints as null here even though
        // getType returns AES.
        sb.append("{type='").append(type).append('\'');
        sb.append(", keyId=").append(keyId == null ? "null" : DatatypeConverter.printHexBinary(keyId));
        // assetId is printed under the label contentId.
        sb.append(", contentId='").append(assetId).append('\'');
        sb.append(", variantId='").append(variantId).append('\'');
        sb.append(", keyMetadata='").append(keyMetadata).append('\'');
        sb.append(", streamType=").append(streamType);
        sb.append('}');
        return sb.toString();
    }
}
