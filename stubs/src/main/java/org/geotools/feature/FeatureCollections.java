package org.geotools.feature;

/**
 * Stand-in for GeoTools' factory of feature collections.
 */
public final class FeatureCollections {

    private FeatureCollections() {
    }

    /** A new, empty collection held in memory. */
    public static DefaultFeatureCollection newCollection() {
        return new DefaultFeatureCollection(null, null);
    }
}
