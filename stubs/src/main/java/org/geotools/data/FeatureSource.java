package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;
import org.opengis.feature.Feature;
import org.opengis.feature.type.FeatureType;
import org.opengis.filter.Filter;

/**
 * Stand-in for GeoTools' feature source: where the features of one type are read from.
 */
public interface FeatureSource<T extends FeatureType, F extends Feature> {

    FeatureCollection<T, F> getFeatures() throws IOException;

    /** The features that pass the filter. */
    default FeatureCollection<T, F> getFeatures(Filter filter) throws IOException {
        return getFeatures().subCollection(filter);
    }

    /** The type of the features. */
    T getSchema();

    /** The store the features come from, or null when they are held in memory only. */
    DataStore getDataStore();
}
