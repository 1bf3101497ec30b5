package org.geotools.data;

import java.util.List;

import org.geotools.feature.DefaultFeatureCollection;
import org.opengis.feature.simple.SimpleFeature;

/**
 * Stand-in for GeoTools' data helpers.
 */
public class DataUtilities {

    /** A collection of the features, of the first one's type. */
    public static DefaultFeatureCollection collection(List<SimpleFeature> features) {
        DefaultFeatureCollection collection = new DefaultFeatureCollection(null, null);
        for (SimpleFeature feature : features) {
            collection.add(feature);
        }
        return collection;
    }
}
