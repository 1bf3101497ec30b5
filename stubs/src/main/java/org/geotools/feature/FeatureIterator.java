package org.geotools.feature;

import org.opengis.feature.Feature;

/**
 * Stand-in for GeoTools' iterator over the features of a collection.
 */
public interface FeatureIterator<F extends Feature> {

    boolean hasNext();

    F next();

    void close();
}
