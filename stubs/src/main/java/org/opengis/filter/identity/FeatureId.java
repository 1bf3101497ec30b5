package org.opengis.filter.identity;

/**
 * Stand-in for GeoAPI's feature identifier.
 */
public interface FeatureId {

    String getID();

    /** Whether the object is a feature with this identifier. */
    boolean matches(Object feature);
}
