package org.esa.beam.framework.ui.layer;

/**
 * Stand-in for the framework's layer names.
 */
public final class LayerConstants {

    /** The name of the vector data node a vector layer is edited in. */
    public static final String LAYER_NAME_EDIT = "VectorEdit";

    /** The collection type of the vector data node a vector layer is edited in. */
    public static final String LAYER_TYPE_EDIT = "VectorEdit";

    /** The operation of a layer whose features are being edited. */
    public static final String LAYER_MODE_EDIT = "edit";

    private LayerConstants() {
    }
}
