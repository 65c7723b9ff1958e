/*
 * Case-insensitive prefix test; false on null arguments, true for an empty prefix.
 */
package com.zoho.security.util;

public class StringUtil {

    public static boolean startsWithIgnoreCase(String value, String prefix) {
        return value != null && prefix != null && value.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
