package org.opengis.feature.type;

/**
 * Stand-in for GeoAPI's qualified name, e.g. of a feature type.
 */
public interface Name {

    /** The name without its namespace. */
    String getLocalPart();
}
