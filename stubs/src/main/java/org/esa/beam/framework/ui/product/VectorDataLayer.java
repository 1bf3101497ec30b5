package org.esa.beam.framework.ui.product;

import com.bc.ceres.glayer.Layer;

/**
 * Stand-in for the framework's layer of a vector data node.
 */
public class VectorDataLayer extends Layer {
}
