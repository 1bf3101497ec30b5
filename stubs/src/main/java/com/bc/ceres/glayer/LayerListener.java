package com.bc.ceres.glayer;

/**
 * Stand-in for the framework's layer listener: told of changes to a layer or any layer below it.
 */
public interface LayerListener {

    void handleLayerPropertyChanged(Layer layer, String propertyName);

    void handleLayerDataChanged(Layer layer);

    void handleLayersAdded(Layer parentLayer, Layer[] childLayers);

    void handleLayersRemoved(Layer parentLayer, Layer[] childLayers);
}
