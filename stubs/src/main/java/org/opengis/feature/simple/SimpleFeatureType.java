package org.opengis.feature.simple;

import org.opengis.feature.type.FeatureType;

/**
 * Stand-in for GeoAPI's simple feature type: a schema of one geometry and flat attributes.
 */
public interface SimpleFeatureType extends FeatureType {
}
