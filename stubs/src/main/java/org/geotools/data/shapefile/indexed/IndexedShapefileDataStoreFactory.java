package org.geotools.data.shapefile.indexed;

import org.geotools.data.shapefile.ShapefileDataStoreFactory;

/**
 * Stand-in for GeoTools' factory of indexed shapefile stores: the same stores here, the .shx
 * index being written with every shapefile.
 */
public class IndexedShapefileDataStoreFactory extends ShapefileDataStoreFactory {
}
