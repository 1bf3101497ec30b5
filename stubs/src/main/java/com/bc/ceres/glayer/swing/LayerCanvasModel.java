package com.bc.ceres.glayer.swing;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.grender.Viewport;

/**
 * Stand-in for the framework's layer canvas model: the layer and viewport of a canvas, telling
 * listeners when the viewport changes.
 */
public class LayerCanvasModel {

    /** Told of changes of a canvas' layers and viewport. */
    public interface ChangeListener {

        void handleLayerPropertyChanged(Layer layer, PropertyChangeEvent event);

        void handleLayerDataChanged(Layer layer, Rectangle2D modelRegion);

        void handleLayersAdded(Layer parentLayer, Layer[] childLayers);

        void handleLayersRemoved(Layer parentLayer, Layer[] childLayers);

        void handleViewportChanged(Viewport viewport, boolean orientationChanged);
    }

    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    LayerCanvasModel(Viewport viewport) {
        viewport.addListener(v -> {
            for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
                listener.handleViewportChanged(v, false);
            }
        });
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }
}
