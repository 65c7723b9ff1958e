/*
 * Keeps an outbound request's URL and a copy of its headers; host and query are parsed from the
 * URL on every call, and the response is attached afterwards through setResponse.
 */
package com.zoho.security.core.type.def;

import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

/**
 * An outbound HTTP request the application makes (URL and headers), with its response once the
 * caller has it.
 */
public class HttpRequestDefinition {

    private final String url;
    /**
     * Case-insensitive keys: getHeader("content-type") finds "Content-Type", and names differing
     * only in case collapse into one.
     */
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private HttpResponseDefinition response;

    public HttpRequestDefinition(String url, Map<String, String> headers) {
        this.url = url;
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public String getURL() {
        return url;
    }

    public String getServerName() {
        // URI.create throws IllegalArgumentException for a malformed URL.
        return URI.create(url).getHost();
    }

    public String getQueryString() {
        return URI.create(url).getRawQuery();
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public HttpResponseDefinition getResponse() {
        return response;
    }

    public void setResponse(HttpResponseDefinition response) {
        this.response = response;
    }
}
