package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;
import org.opengis.feature.Feature;
import org.opengis.feature.type.FeatureType;

/**
 * Stand-in for GeoTools' writable feature source. Without a transaction set, changes are
 * written at once; with one, when it is committed.
 */
public interface FeatureStore<T extends FeatureType, F extends Feature> extends FeatureSource<T, F> {

    /** Adds the features to the store. */
    void addFeatures(FeatureCollection<T, F> features) throws IOException;

    /** Removes the features that pass the filter from the store. */
    void removeFeatures(org.opengis.filter.Filter filter) throws IOException;

    void setTransaction(Transaction transaction);
}
