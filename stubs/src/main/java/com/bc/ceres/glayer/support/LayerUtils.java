package com.bc.ceres.glayer.support;

import com.bc.ceres.glayer.Layer;

/**
 * Stand-in for the framework's layer helpers.
 */
public final class LayerUtils {

    private LayerUtils() {
    }

    /** The first layer of that name below the given one, searched depth first; null if none. */
    public static Layer getChildLayerByName(Layer layer, String name) {
        for (Layer child : layer.getChildren()) {
            Layer found = name.equals(child.getName()) ? child : getChildLayerByName(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
