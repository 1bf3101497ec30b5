package org.geotools.map;

import org.geotools.data.FeatureSource;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.styling.Style;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Stand-in for GeoTools' map layer: features drawn on a map in a style.
 */
public interface MapLayer {

    FeatureSource<SimpleFeatureType, SimpleFeature> getFeatureSource();

    /** The area the features cover, in their reference system. */
    ReferencedEnvelope getBounds();

    Style getStyle();

    String getTitle();
}
