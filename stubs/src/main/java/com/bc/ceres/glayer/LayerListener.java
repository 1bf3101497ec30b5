package com.bc.ceres.glayer;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;

/**
 * Stand-in for the framework's layer listener: told of changes to a layer or any layer below it.
 */
public interface LayerListener {

    void handleLayerPropertyChanged(Layer layer, PropertyChangeEvent event);

    /** @param modelRegion the model area whose data changed */
    void handleLayerDataChanged(Layer layer, Rectangle2D modelRegion);

    void handleLayersAdded(Layer parentLayer, Layer[] childLayers);

    void handleLayersRemoved(Layer parentLayer, Layer[] childLayers);
}
