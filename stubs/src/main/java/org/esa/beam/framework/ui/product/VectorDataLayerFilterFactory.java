package org.esa.beam.framework.ui.product;

import com.bc.ceres.glayer.LayerFilter;

import org.esa.beam.framework.datamodel.VectorDataNode;

/**
 * Stand-in for the framework's filters picking the layers of vector data nodes.
 */
public final class VectorDataLayerFilterFactory {

    private VectorDataLayerFilterFactory() {
    }

    /** Accepts the layer showing the node. */
    public static LayerFilter createNodeFilter(final VectorDataNode node) {
        return layer -> layer instanceof VectorDataLayer && ((VectorDataLayer) layer).getVectorDataNode() == node;
    }
}
