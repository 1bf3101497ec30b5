/*
 * Layer tree model over a given root layer that gives its superclass the class names of three
 * layer types: feature data, image and vector data.
 */
package org.esa.leoworks.toolviews.layermanager;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.ImageLayer;

import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.ui.product.VectorDataLayer;

public class MainLayerTreeModel extends AbstractLayerTreeModel {

    /**
     * Package-private, so it is created within this package, as createTree does.
     */
    MainLayerTreeModel(Layer rootLayer) {
        super(rootLayer,
              new String[]{FeatureDataLayer.class.getName(), ImageLayer.class.getName(), VectorDataLayer.class.getName()});
    }
}
