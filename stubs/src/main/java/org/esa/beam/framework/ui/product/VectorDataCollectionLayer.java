package org.esa.beam.framework.ui.product;

import com.bc.ceres.glayer.CollectionLayer;

/**
 * Stand-in for the framework's layer that groups the vector data layers of a scene view.
 */
public class VectorDataCollectionLayer extends CollectionLayer {

    /** A layer named "Vector data", as the framework names it. */
    public VectorDataCollectionLayer() {
        setName("Vector data");
    }
}
