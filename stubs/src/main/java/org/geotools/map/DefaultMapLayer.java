/*
 * Holds the source, style and title as given. A collection is wrapped in a source that returns it
 * and its schema and has no data store, and the two-argument form gives an empty title.
 */
package org.geotools.map;

import java.io.IOException;

import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureCollection;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.styling.Style;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Stand-in for GeoTools' map layer over a feature source or a feature collection held in
 * memory.
 */
public class DefaultMapLayer implements MapLayer {

    private final FeatureSource<SimpleFeatureType, SimpleFeature> featureSource;
    private final Style style;
    private final String title;

    public DefaultMapLayer(FeatureSource<SimpleFeatureType, SimpleFeature> featureSource, Style style, String title) {
        this.featureSource = featureSource;
        this.style = style;
        this.title = title;
    }

    public DefaultMapLayer(FeatureCollection<SimpleFeatureType, SimpleFeature> collection, Style style, String title) {
        this(new FeatureSource<SimpleFeatureType, SimpleFeature>() {
            public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatures() {
                return collection;
            }

            public SimpleFeatureType getSchema() {
                return collection.getSchema();
            }

            public DataStore getDataStore() {
                return null;
            }
        }, style, title);
    }

    public DefaultMapLayer(FeatureCollection<SimpleFeatureType, SimpleFeature> collection, Style style) {
        this(collection, style, "");
    }

    public FeatureSource<SimpleFeatureType, SimpleFeature> getFeatureSource() {
        return featureSource;
    }

    /** The bounds of the features, or null when they cannot be read. */
    public ReferencedEnvelope getBounds() {
        try {
            return featureSource.getFeatures().getBounds();
        } catch (IOException e) {
            return null;
        }
    }

    public Style getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }
}
