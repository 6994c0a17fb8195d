/*
 * Lists the key-level error codes stored in IngestResponseKey.errors. A key can carry several of
 * them at once because they are held in a set.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects;

public enum IngestResponseKeyError {
    MISSING_KEY_ID,
    INVALID_KEY_ID,
    INVALID_ALGORITHM,
    INVALID_KEY,
    DUPLICATE_KEY,
    DUPLICATE_KEY_ID,
    MISSING_WIDEVINE_ASSET_ID,
    MISSING_IV,
    INVALID_IV,
    MISSING_KEY,
    UNEXPECTED_ERROR
}
