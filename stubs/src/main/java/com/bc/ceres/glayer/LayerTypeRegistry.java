package com.bc.ceres.glayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the framework's registry of layer types: one instance per layer type class.
 */
public final class LayerTypeRegistry {

    private static final Map<String, LayerType> TYPES = new HashMap<String, LayerType>();

    private LayerTypeRegistry() {
    }

    /** The layer type of that class name, created on first use. */
    public static synchronized LayerType getLayerType(String className) {
        LayerType type = TYPES.get(className);
        if (type == null) {
            try {
                type = (LayerType) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No layer type " + className, e);
            }
            TYPES.put(className, type);
        }
        return type;
    }
}
