package org.esa.beam.visat.actions;

import com.bc.ceres.glayer.Layer;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.product.VectorDataLayer;
import org.esa.beam.visat.VisatApp;

/**
 * Stand-in for the host's command that shows or hides the figures (the vector data layers) of the
 * selected scene view.
 */
public class ShowShapeOverlayAction extends AbstractShowOverlayAction {

    @Override
    public void actionPerformed(CommandEvent event) {
        ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
        if (view != null) {
            boolean shown = isSelected();
            for (Layer layer : view.getRootLayer().getChildren()) {
                if (layer instanceof VectorDataLayer) {
                    layer.setVisible(!shown);
                }
            }
        }
    }

    @Override
    protected void updateEnableState(ProductSceneView view) {
    }

    /** Selected while no vector data layer of the view is hidden. */
    @Override
    protected void updateSelectState(ProductSceneView view) {
        boolean shown = true;
        for (Layer layer : view.getRootLayer().getChildren()) {
            shown &= !(layer instanceof VectorDataLayer) || layer.isVisible();
        }
        setSelected(shown);
    }
}
