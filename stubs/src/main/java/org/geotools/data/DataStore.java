package org.geotools.data;

import java.io.IOException;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Stand-in for GeoTools' data store: a source of features of one or more named types.
 */
public interface DataStore {

    String[] getTypeNames() throws IOException;

    FeatureSource<SimpleFeatureType, SimpleFeature> getFeatureSource(String typeName) throws IOException;

    /** Makes the store hold features of a new type, none yet. */
    void createSchema(SimpleFeatureType featureType) throws IOException;

    /** Lets go of the store's resources. */
    void dispose();
}
