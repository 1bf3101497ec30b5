package org.esa.beam.framework.ui.layer;

/**
 * Stand-in for the framework's layer names.
 */
public final class LayerConstants {

    /** The name of the vector data node a vector layer is edited in. */
    public static final String LAYER_NAME_EDIT = "VectorEdit";

    private LayerConstants() {
    }
}
