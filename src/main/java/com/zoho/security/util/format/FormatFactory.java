/*
 * Makes DataFormat instances; MAP gives a new, empty MapDataFormat on every call.
 */
package com.zoho.security.util.format;

public enum FormatFactory {
    MAP;

    public DataFormat<?> newInstance() {
        return new MapDataFormat();
    }
}
