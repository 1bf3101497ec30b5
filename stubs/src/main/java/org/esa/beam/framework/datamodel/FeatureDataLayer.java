package org.esa.beam.framework.datamodel;

import com.bc.ceres.glayer.Layer;

/**
 * Stand-in for the framework's layer of feature data, made by FeatureDataLayerType. Drawing
 * features comes with the shapefile support.
 */
public class FeatureDataLayer extends Layer {
}
