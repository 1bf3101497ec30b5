package org.opengis.feature;

/**
 * Stand-in for GeoAPI's feature: one item of vector data.
 */
public interface Feature {
}
