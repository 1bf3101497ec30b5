package org.opengis.feature.type;

/**
 * Stand-in for GeoAPI's feature type: the schema of a kind of feature.
 */
public interface FeatureType {
}
