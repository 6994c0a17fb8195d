/*
 * Lists the key-level error codes stored in RemoveResponseKey.errors, which Jackson writes by
 * constant name.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects;

public enum RemoveResponseKeyError {
    KEY_NOT_FOUND,
    UNEXPECTED_ERROR
}
