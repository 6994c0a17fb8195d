/*
 * Deployment targets; CUSTOM takes its base URL from the caller.
 */
package com.branovex.drmtoday.apilib.url;

public enum Environment {
    CUSTOM, TEST, STAGING, PROD
}
