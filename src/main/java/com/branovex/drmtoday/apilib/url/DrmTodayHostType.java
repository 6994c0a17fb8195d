/*
 * Host labels that open DRMtoday hostnames, used by their enum names.
 */
package com.branovex.drmtoday.apilib.url;

public enum DrmTodayHostType {
    lic, fe, auth, be
}
