/*
 * Layer manager tree form that only forwards its tool view, scene view and model to the GIS form
 * superclass.
 */
package org.esa.leoworks.toolviews.layermanager;

import javax.swing.tree.TreeModel;

import org.esa.beam.framework.ui.product.ProductSceneView;

public class MainLayerManagerTreeForm extends CopyOfGISLayerManagerTreeForm {

    public MainLayerManagerTreeForm(AbstractLayerManagerToolView parent, ProductSceneView view, TreeModel model) {
        super(parent, view, model);
    }

}
