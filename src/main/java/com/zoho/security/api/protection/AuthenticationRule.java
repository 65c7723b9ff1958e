package com.zoho.security.api.protection;

/**
 * How an API must be authenticated: the name of the authentication provider to use.
 */
public class AuthenticationRule {

    private final String providerName;

    public AuthenticationRule(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }
}
