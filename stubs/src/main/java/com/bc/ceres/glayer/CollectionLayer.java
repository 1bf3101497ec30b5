package com.bc.ceres.glayer;

/**
 * Stand-in for the framework's collection layer: a layer that only groups its child layers.
 */
public class CollectionLayer extends Layer {

    @Override
    public boolean isCollectionLayer() {
        return true;
    }
}
