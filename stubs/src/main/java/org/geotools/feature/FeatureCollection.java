package org.geotools.feature;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.feature.Feature;
import org.opengis.feature.type.FeatureType;

/**
 * Stand-in for GeoTools' feature collection: features of one type.
 */
public interface FeatureCollection<T extends FeatureType, F extends Feature> {

    int size();

    boolean isEmpty();

    /** The type of the features. */
    T getSchema();

    /** Iterates over the features; close it when done. */
    FeatureIterator<F> features();

    Object[] toArray();

    boolean add(F feature);

    /** Removes the feature; false when the collection does not hold it. */
    boolean remove(Object feature);

    /** The area the features' geometries cover, in the reference system of the type. */
    ReferencedEnvelope getBounds();
}
