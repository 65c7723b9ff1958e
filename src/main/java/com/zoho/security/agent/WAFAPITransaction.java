package com.zoho.security.agent;

import com.zoho.security.api.type.HttpAPIDefinition;

/**
 * One inbound API request as the agent sees it.
 */
public class WAFAPITransaction {

    private final HttpAPIDefinition currentRequest;

    public WAFAPITransaction(HttpAPIDefinition currentRequest) {
        this.currentRequest = currentRequest;
    }

    public HttpAPIDefinition getCurrentRequest() {
        return currentRequest;
    }
}
