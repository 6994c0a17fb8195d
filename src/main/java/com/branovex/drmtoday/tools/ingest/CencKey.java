/*
 * Immutable holder tying a key id and key bytes to the asset, variant, stream type and rotation id
 * they belong to. The fields are final, but both byte arrays are stored as passed and are not
 * copied.
 */
package com.branovex.drmtoday.tools.ingest;

import com.branovex.drmtoday.rest.objects.StreamType;

/**
 * Simple class for passing around a CENC keypair.
 *
 */
public class CencKey {

    public final String assetId;
    public final String variantId;
    public final StreamType streamType;
    public final String keyRotationId;
    public final byte[] keyId;
    public final byte[] key;

    public CencKey(String assetId, String variantId, StreamType streamType, String keyRotationId, byte[] keyId, byte[] key) {
        this.assetId = assetId;
        this.variantId = variantId;
        this.streamType = streamType;
        this.keyRotationId = keyRotationId;
        this.keyId = keyId;
        this.key = key;
    }
}
