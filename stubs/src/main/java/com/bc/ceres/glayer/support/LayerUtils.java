package com.bc.ceres.glayer.support;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.LayerFilter;

/**
 * Stand-in for the framework's layer helpers.
 */
public final class LayerUtils {

    /** Search the whole tree below a layer, depth first. */
    public static final int SEARCH_DEEP = 2;

    private LayerUtils() {
    }

    /**
     * The first layer below the given one that the filter accepts; with SEARCH_DEEP the whole
     * tree is searched, depth first, else only the direct children.
     */
    public static Layer getChildLayer(Layer layer, int searchMode, LayerFilter filter) {
        for (Layer child : layer.getChildren()) {
            Layer found = filter.accept(child) ? child
                    : searchMode == SEARCH_DEEP ? getChildLayer(child, searchMode, filter) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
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
