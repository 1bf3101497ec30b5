package org.geotools.data.shapefile;

import java.io.IOException;

import org.geotools.data.DataStore;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for GeoTools' shapefile data store: the features of one shapefile.
 */
public abstract class ShapefileDataStore implements DataStore {

    /** Makes the features' reference system crs, whatever the file says. */
    public abstract void forceSchemaCRS(CoordinateReferenceSystem crs) throws IOException;
}
