package org.geotools.data;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for GeoTools' factory of data stores kept in files.
 */
public interface FileDataStoreFactorySpi extends DataStoreFactorySpi {

    /** A store for a file that is yet to be written, named by the "url" parameter. */
    DataStore createNewDataStore(Map<String, ?> params) throws IOException;
}
