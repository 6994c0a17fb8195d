/*
 * Holds the connection target and credentials that every ingestion subclass shares, and resolves
 * the defaults once in the constructor so the final fields never need rechecking. Subclasses call
 * loginAndGetCasTicket, which passes the resolved auth environment, custom auth URL, user and
 * password to ApiLibUtils to get a ticket for one service.
 */
package com.branovex.drmtoday.tools.ingest;

import com.branovex.drmtoday.apilib.ApiLibUtils;
import com.branovex.drmtoday.apilib.url.Environment;
import com.branovex.drmtoday.rest.objects.StreamType;

import java.io.IOException;

/**
 * A base class for all ingestion implementations.
 *
 */
public abstract class AbstractIngestion {

    protected final Environment environment;
    protected final Environment authEnvironment;
    protected final String customUrl;
    protected final String customAuthUrl;
    protected final StreamType streamType;
    protected final String merchant;
    protected final String user;
    protected final String password;

    public AbstractIngestion(Environment environment, Environment authEnvironment, String customUrl, String customAuthUrl,
                             StreamType streamType,
                             String merchant, String user, String password) {
        this.environment = environment;
        // With no auth environment given, login follows the main environment, except CUSTOM; for
        // example, environment CUSTOM with a null authEnvironment gives TEST.
        if (authEnvironment == null) {
            if (environment == Environment.CUSTOM) {
                this.authEnvironment = Environment.TEST; // Always use test for custom environments
            } else {
                this.authEnvironment = environment;
            }
        } else {
            this.authEnvironment = authEnvironment;
        }
        this.customUrl = customUrl;
        this.customAuthUrl = customAuthUrl;
        this.streamType = streamType;
        this.merchant = merchant;
        // A null user falls back to the merchant name, so logins then use the merchant as the user
        // name.
        if (user == null) {
            this.user = merchant;
        } else {
            this.user = user;
        }
        this.password = password;
    }

    protected String loginAndGetCasTicket(String service) throws IOException {
        return ApiLibUtils.loginAndGetCasTicket(service, authEnvironment, customAuthUrl, user, password);
    }
}
