package org.geotools.data;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for GeoTools' data store factory, found through java.util.ServiceLoader.
 */
public interface DataStoreFactorySpi {

    /** Whether the connection parameters name data this factory reads. */
    boolean canProcess(Map<String, ?> params);

    DataStore createDataStore(Map<String, ?> params) throws IOException;
}
