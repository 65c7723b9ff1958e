package com.zoho.security.util;

import java.util.Set;

public class HttpMethod {

    private static final Set<String> READ_ONLY_METHODS = Set.of("GET", "HEAD", "OPTIONS", "TRACE");

    /**
     * True for the methods that must not change data (GET, HEAD, OPTIONS, TRACE).
     */
    public static boolean isReadOnlyMethod(String method) {
        return method != null && READ_ONLY_METHODS.contains(method.toUpperCase());
    }
}
