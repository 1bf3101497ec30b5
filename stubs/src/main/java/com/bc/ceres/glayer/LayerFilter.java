package com.bc.ceres.glayer;

/**
 * Stand-in for the framework's test that picks layers.
 */
public interface LayerFilter {

    boolean accept(Layer layer);
}
