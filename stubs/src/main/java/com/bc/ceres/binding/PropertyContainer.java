package com.bc.ceres.binding;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the framework's property container: named values, e.g. a layer's configuration.
 */
public class PropertyContainer {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    /** The value of that name, or null. */
    public Object getValue(String name) {
        return values.get(name);
    }
}
