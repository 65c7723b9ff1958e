/*
 * Stores a DataFormat tree in a map that keeps insertion order.
 */
package com.zoho.security.util.format;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A DataFormat backed by an ordered map.
 */
public class MapDataFormat implements DataFormat<Map<String, Object>> {

    /**
     * Insertion order makes toString and iteration follow the put order; getData returns this same
     * map, so changes made through it show here.
     */
    private final Map<String, Object> data = new LinkedHashMap<>();

    @Override
    public Object get(String name) {
        return data.get(name);
    }

    @Override
    public void put(String name, Object value) {
        data.put(name, value);
    }

    @Override
    public Map<String, Object> getData() {
        return data;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
