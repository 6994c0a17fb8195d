/*
 * Ties a key entry's content, variant and file fields to a numeric Widevine asset id and carries
 * no key material of its own. Unlike the Adobe Access and PlayReady classes it does not implement
 * SecretKeyHolder.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.objects;

/**
 * Widevine specific KeyObject
 * With the AssetId as additional parameter linking to wvAssets
 */
public class KeyObjectWidevine extends KeyObject {

    /**
     * Boxed Long, so it stays null when built with the no-argument constructor.
     */
    private Long wvAssetId;

    public KeyObjectWidevine() {
        super();
    }

    public KeyObjectWidevine(String assetId, String variantId, String fileName, Long wvAssetId) {
        super(assetId, variantId, fileName);
        this.wvAssetId = wvAssetId;
    }

    public Long getWvAssetId() {
        return wvAssetId;
    }

    public void setWvAssetId(Long wvAssetId) {
        this.wvAssetId = wvAssetId;
    }

    @Override
    public String toString() {
        return "KeyObjectWidevine{" +
                "wvAssetId=" + wvAssetId +
                ", contentId='" + assetId + '\'' +
                ", variantId='" + variantId + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
