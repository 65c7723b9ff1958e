/*
 * Null-safe emptiness checks for strings, collections and maps, and masking of query values in
 * URLs for logging.
 */
package com.zoho.security.util;

import java.util.Collection;
import java.util.Map;

public class WAFCommonUtil {

    /**
     * A string of only whitespace counts as invalid.
     */
    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isValid(Collection<?> values) {
        return values != null && !values.isEmpty();
    }

    public static boolean isValid(Map<?, ?> values) {
        return values != null && !values.isEmpty();
    }

    /**
     * The URL with the values of its query parameters hidden, for logs.
     */
    public static String getMaskedUrl(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        // Everything from each "=" up to the next "&" is masked, so "/p?a=1&b=" becomes
        // "/p?a=*****&b=*****" and a key without "=" stays.
        return query == -1 ? url : url.substring(0, query + 1) + url.substring(query + 1).replaceAll("=[^&]*", "=*****");
    }
}
