package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;
import org.opengis.feature.Feature;
import org.opengis.feature.type.FeatureType;

/**
 * Stand-in for GeoTools' feature source: where the features of one type are read from.
 */
public interface FeatureSource<T extends FeatureType, F extends Feature> {

    FeatureCollection<T, F> getFeatures() throws IOException;

    /** The type of the features. */
    T getSchema();

    /** The store the features come from, or null when they are held in memory only. */
    DataStore getDataStore();
}
