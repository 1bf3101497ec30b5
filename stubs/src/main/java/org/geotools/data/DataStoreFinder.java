package org.geotools.data;

import java.io.IOException;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Stand-in for GeoTools' data store lookup: asks each registered factory in turn.
 */
public final class DataStoreFinder {

    private DataStoreFinder() {
    }

    /** The store of the first factory that can process the parameters, or null. */
    public static DataStore getDataStore(Map<String, ?> params) throws IOException {
        for (DataStoreFactorySpi factory : ServiceLoader.load(DataStoreFactorySpi.class)) {
            if (factory.canProcess(params)) {
                return factory.createDataStore(params);
            }
        }
        return null;
    }
}
