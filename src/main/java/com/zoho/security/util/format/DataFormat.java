package com.zoho.security.util.format;

/**
 * A tree of named values: text, nested DataFormats and lists of them.
 */
public interface DataFormat<T> {

    /**
     * The named value, or null when absent.
     */
    Object get(String name);

    void put(String name, Object value);

    /**
     * The underlying structure.
     */
    T getData();
}
