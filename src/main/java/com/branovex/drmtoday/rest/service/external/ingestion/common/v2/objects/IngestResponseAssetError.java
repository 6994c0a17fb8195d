/*
 * Lists the asset-level error codes stored in IngestResponseAsset.errors, which Jackson writes by
 * constant name.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects;

public enum IngestResponseAssetError {
    KEY_ERROR,
    EXCEPTION,
    MISSING_TYPE,
    MISSING_ASSET_ID,
    MISSING_KEYS

}
