package org.geotools.feature;

import java.io.IOException;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.util.NullProgressListener;
import org.opengis.feature.Feature;
import org.opengis.feature.FeatureVisitor;
import org.opengis.feature.type.FeatureType;
import org.opengis.filter.Filter;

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

    /** The features in an array of the given array's type. */
    <O> O[] toArray(O[] array);

    boolean add(F feature);

    /** Removes the feature; false when the collection does not hold it. */
    boolean remove(Object feature);
    /** The features that pass the filter, in their order here. */
    FeatureCollection<T, F> subCollection(Filter filter);

    /** Hands each feature in turn to the visitor until the progress is cancelled. */
    void accepts(FeatureVisitor visitor, NullProgressListener progress) throws IOException;

    /** The area the features' geometries cover, in the reference system of the type. */
    ReferencedEnvelope getBounds();
}
