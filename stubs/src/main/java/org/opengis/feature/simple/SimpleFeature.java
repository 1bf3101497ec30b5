package org.opengis.feature.simple;

import org.opengis.feature.Feature;

/**
 * Stand-in for GeoAPI's simple feature: one geometry and flat attributes.
 */
public interface SimpleFeature extends Feature {
}
