package com.bc.ceres.glayer.support;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.LayerListener;

/**
 * Stand-in for the framework's layer listener adapter: does nothing on any change, so that
 * subclasses override only what they need.
 */
public abstract class AbstractLayerListener implements LayerListener {

    public void handleLayerPropertyChanged(Layer layer, PropertyChangeEvent event) {
    }

    public void handleLayerDataChanged(Layer layer, Rectangle2D modelRegion) {
    }

    public void handleLayersAdded(Layer parentLayer, Layer[] childLayers) {
    }

    public void handleLayersRemoved(Layer parentLayer, Layer[] childLayers) {
    }
}
