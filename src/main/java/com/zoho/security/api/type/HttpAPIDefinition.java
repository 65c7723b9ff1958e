package com.zoho.security.api.type;

import java.util.Map;

/**
 * The inbound API request being served: its method and its query parameters.
 */
public class HttpAPIDefinition {

    private final String method;
    private final Map<String, String[]> parsedQueryParameterMap;

    public HttpAPIDefinition(String method, Map<String, String[]> parsedQueryParameterMap) {
        this.method = method;
        this.parsedQueryParameterMap = parsedQueryParameterMap;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String[]> getParsedQueryParameterMap() {
        return parsedQueryParameterMap;
    }
}
