package org.esa.beam.framework.datamodel;

import java.io.File;

import org.geotools.feature.FeatureCollection;
import org.geotools.map.DefaultMapLayer;
import org.geotools.map.MapLayer;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Stand-in for the framework's feature data node: the features of a vector file, held as a map
 * layer over the file's data store. The features worked on may be replaced; the data store's
 * layer keeps showing what the file holds.
 */
public class FeatureData extends ProductNode {

    private MapLayer layer;
    private final MapLayer dataStoreLayer;
    private final File fileSource;

    public FeatureData(String name, MapLayer layer, File fileSource) {
        super(name);
        this.layer = layer;
        this.dataStoreLayer = layer;
        this.fileSource = fileSource;
    }

    /** The map layer over the file's data store. */
    public MapLayer getLayerDataStore() {
        return dataStoreLayer;
    }

    /** The features worked on. */
    public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatureCollection() {
        try {
            return layer.getFeatureSource().getFeatures();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read the features of " + getName() + ": " + e.getMessage(), e);
        }
    }

    /** Makes the features worked on an empty collection of the type. */
    public void updateSchema(SimpleFeatureType featureType) {
        setFeatureCollection(new org.geotools.feature.DefaultFeatureCollection(getName(), featureType));
    }

    /** The map layer the features are drawn from. */
    public MapLayer getLayer() {
        return layer;
    }

    /**
     * Replaces the features, e.g. after their reference system was set: the map layer is then one
     * over them, in the same style.
     */
    public void setFeatureCollection(FeatureCollection<SimpleFeatureType, SimpleFeature> featureCollection) {
        layer = new DefaultMapLayer(featureCollection, layer.getStyle(), layer.getTitle());
    }

    public File getFileSource() {
        return fileSource;
    }
}
