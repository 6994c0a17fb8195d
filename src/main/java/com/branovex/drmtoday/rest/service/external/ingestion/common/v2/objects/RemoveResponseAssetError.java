package com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects;

/**
 * Asset-level removal failures for RemoveResponseAsset.
 */
public enum RemoveResponseAssetError {
    ASSET_NOT_FOUND,
    UNEXPECTED_ERROR
}
