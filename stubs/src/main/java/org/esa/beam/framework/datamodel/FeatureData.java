package org.esa.beam.framework.datamodel;

import java.io.File;

import org.geotools.map.MapLayer;

/**
 * Stand-in for the framework's feature data node: the features of a vector file, held as a map
 * layer over the file's data store.
 */
public class FeatureData extends ProductNode {

    private final MapLayer layer;
    private final File fileSource;

    public FeatureData(String name, MapLayer layer, File fileSource) {
        super(name);
        this.layer = layer;
        this.fileSource = fileSource;
    }

    /** The map layer over the file's data store. */
    public MapLayer getLayerDataStore() {
        return layer;
    }

    public File getFileSource() {
        return fileSource;
    }
}
