/*
 * Deployment environments, each with a short name used in resource names plus DNS alias and domain
 * names. PRODUCTION has no DNS domain name, so getDnsDomainName returns null for it.
 */
package com.branovex.aws.query;

import java.util.stream.Stream;

public enum Environment {

    TEST("test", "test", "test"),
    STAGING("stag", "staging", "staging"),
    PRODUCTION("prod", "prod", null);

    private final String shortName;
    private final String dnsAliasName;
    private final String dnsDomainName;

    Environment(String shortName, String dnsAliasName, String dnsDomainName) {
        this.shortName = shortName;
        this.dnsAliasName = dnsAliasName;
        this.dnsDomainName = dnsDomainName;
    }

    /**
     * Searches linearly by exact short name; any other value, including null, throws
     * IllegalArgumentException.
     */
    public static Environment forShortName(String shortName) {
        return Stream.of(values())
                .filter(v -> v.shortName.equals(shortName))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown environment short name: " + shortName));
    }

    public String getShortName() {
        return shortName;
    }

    public String getDnsAliasName() {
        return dnsAliasName;
    }

    public String getDnsDomainName() {
        return dnsDomainName;
    }

}
