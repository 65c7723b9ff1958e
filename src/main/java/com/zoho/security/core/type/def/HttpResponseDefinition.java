package com.zoho.security.core.type.def;

import java.util.Map;
import java.util.TreeMap;

/**
 * The response of an outbound request, as the caller received it.
 */
public class HttpResponseDefinition {

    private final int status;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public HttpResponseDefinition(int status, Map<String, String> headers) {
        this.status = status;
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * The header's value (name matched ignoring case), or null.
     */
    public String getHeaderValue(String name) {
        return headers.get(name);
    }
}
