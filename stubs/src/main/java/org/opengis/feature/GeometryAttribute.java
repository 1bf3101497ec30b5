package org.opengis.feature;

/**
 * Stand-in for GeoAPI's geometry attribute of a feature: its value is the geometry.
 */
public interface GeometryAttribute {

    Object getValue();
}
