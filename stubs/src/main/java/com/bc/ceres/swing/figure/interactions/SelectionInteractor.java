package com.bc.ceres.swing.figure.interactions;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import com.bc.ceres.swing.figure.AbstractInteractor;
import com.bc.ceres.swing.figure.Figure;

import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.product.VectorDataLayer;

/**
 * Stand-in for the framework's selection tool, the neutral tool of the views: a click on a figure
 * of the view's selected vector data layer selects it, a click elsewhere clears the selection.
 */
public class SelectionInteractor extends AbstractInteractor {

    @Override
    public void mouseReleased(MouseEvent event) {
        ProductSceneView view = (ProductSceneView) SwingUtilities.getAncestorOfClass(ProductSceneView.class, event.getComponent());
        if (view == null || !(view.getSelectedLayer() instanceof VectorDataLayer)) {
            return;
        }
        VectorDataLayer layer = (VectorDataLayer) view.getSelectedLayer();
        Point2D point = view.getViewport().getViewToModelTransform().transform(event.getPoint(), null);
        Figure figure = layer.getFigureCollection().getFigure(point, view.getViewport().getModelToViewTransform());
        layer.getSelectedFeatures().clear();
        if (figure != null) {
            layer.getSelectedFeatures().add(((VectorDataLayer.FeatureFigure) figure).getFeature());
        }
        view.getLayerCanvas().repaint();
    }

    /** Stops a selection being dragged; the views have none running. */
    public void cancelInteraction(java.awt.event.InputEvent event) {
    }
}
