package org.esa.beam.visat.toolviews.layermanager;

import java.beans.PropertyChangeListener;

import com.bc.ceres.glayer.Layer;

import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.toolviews.SceneViewToolView;

/**
 * Stand-in for the host's base of tool views that work on the selected layer of the selected
 * scene view: it follows the view's "selectedLayer" property.
 */
public abstract class AbstractLayerToolView extends SceneViewToolView {

    private final PropertyChangeListener layerListener = e -> layerSelectionChanged((Layer) e.getNewValue());

    private final java.util.List<LayerManagerSelectionListener> layerSelectionListeners = new java.util.ArrayList<LayerManagerSelectionListener>();

    public void removeLayerSelectionListener(LayerManagerSelectionListener listener) {
        layerSelectionListeners.remove(listener);
    }

    /** Called with the layer to show, or null when no view or no layer is selected. */
    protected abstract void layerSelectionChanged(Layer selectedLayer);

    @Override
    protected void sceneViewChanged(ProductSceneView oldView, ProductSceneView newView) {
        if (oldView != null) {
            oldView.removePropertyChangeListener("selectedLayer", layerListener);
        }
        if (newView != null) {
            newView.addPropertyChangeListener("selectedLayer", layerListener);
        }
        layerSelectionChanged(newView != null ? newView.getSelectedLayer() : null);
    }
}
