package org.esa.beam.framework.datamodel;

import com.bc.ceres.glayer.LayerType;

/**
 * Stand-in for the framework's layer type of feature data. Its layers draw a map layer's
 * features in an image's coordinates; the configuration names "mapLayer", "mapLayerTargetCrs" and
 * "mapLayerClipGeometry". Drawing features comes with the shapefile support.
 */
public abstract class FeatureDataLayerType extends LayerType {
}
