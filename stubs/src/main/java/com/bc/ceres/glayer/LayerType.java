package com.bc.ceres.glayer;

import com.bc.ceres.binding.PropertyContainer;

/**
 * Stand-in for the framework's layer type: creates layers of one kind from a configuration.
 */
public abstract class LayerType {

    /** A configuration to fill in before createLayer, for layers shown in ctx. */
    public abstract PropertyContainer createLayerConfig(Object ctx);

    public abstract Layer createLayer(Object ctx, PropertyContainer configuration);
}
