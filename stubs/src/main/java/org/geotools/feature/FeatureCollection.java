package org.geotools.feature;

import org.opengis.feature.Feature;
import org.opengis.feature.type.FeatureType;

/**
 * Stand-in for GeoTools' feature collection: features of one type.
 */
public interface FeatureCollection<T extends FeatureType, F extends Feature> {

    int size();
}
