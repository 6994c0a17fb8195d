/*
 * Builds DRMtoday base URLs from a host type and an environment, and routes CAS calls to the auth
 * host. The frontend URL and both CAS helpers go through getEnvironmentUrlPrefix, so a CUSTOM
 * environment replaces the whole host part with the caller's URL. The CAS helpers add
 * /cas/v1/tickets/ to the auth prefix and hand the rest to CasUtils.
 */
package com.branovex.drmtoday.apilib;

import com.branovex.drmtoday.apilib.url.DrmTodayHostType;
import com.branovex.drmtoday.apilib.url.Environment;
import com.branovex.drmtoday.util.cas.CasExecution;
import com.branovex.drmtoday.util.cas.CasUtils;

public class ApiLibUtils {

    public static String getEnvironmentUrlPrefix(DrmTodayHostType drmTodayHostType, Environment environment, String customUrl) {
        String environmentUrl;
        // A null environment makes this switch throw NullPointerException; the default catches any
        // constant not listed, and all four current ones are.
        switch (environment) {
            case TEST:
                environmentUrl = "https://" + drmTodayHostType + ".test.drmtoday.com";
                break;
            case STAGING:
                environmentUrl = "https://" + drmTodayHostType + ".staging.drmtoday.com";
                break;
            case PROD:
                environmentUrl = "https://" + drmTodayHostType + ".drmtoday.com";
                break;
            case CUSTOM:
                // Used verbatim with no host type inserted, so it must already point at the wanted
                // service.
                environmentUrl = customUrl;
                break;
            default:
                throw new IllegalStateException("Unknown environment: " + environment);
        }
        return environmentUrl;
    }

    public static String getFrontendBaseUrl(Environment environment, String customUrl) {
        String environmentUrl = getEnvironmentUrlPrefix(DrmTodayHostType.fe, environment, customUrl);
        return environmentUrl + "/frontend";
    }

    public static String loginAndGetCasTicket(String targetServiceUrl, Environment authEnvironment, String customAuthUrl, String username, String password) {
        String casUrl = getEnvironmentUrlPrefix(DrmTodayHostType.auth, authEnvironment, customAuthUrl) + "/cas/v1/tickets/";
        return CasUtils.loginAndGetCasTicket(casUrl, targetServiceUrl, username, password, true, true);
    }

    public static int executeWithCasLogin(String targetServiceUrl, Environment authEnvironment, String customAuthUrl, String username, String password, CasExecution casExecution) throws Exception {
        String casUrl = getEnvironmentUrlPrefix(DrmTodayHostType.auth, authEnvironment, customAuthUrl) + "/cas/v1/tickets/";
        return CasUtils.executeWithCasLogin(casUrl, targetServiceUrl, username, password, casExecution);
    }
}
