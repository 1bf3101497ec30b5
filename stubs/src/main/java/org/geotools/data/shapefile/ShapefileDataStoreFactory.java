package org.geotools.data.shapefile;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.geotools.data.DataStore;
import org.geotools.data.FileDataStoreFactorySpi;

/**
 * Stand-in for GeoTools' factory of shapefile data stores, for a "url" parameter naming a .shp
 * file. Registered for DataStoreFinder in META-INF/services.
 */
public class ShapefileDataStoreFactory implements FileDataStoreFactorySpi {

    public boolean canProcess(Map<String, ?> params) {
        Object url = params.get("url");
        return url instanceof URL && ((URL) url).getPath().toLowerCase().endsWith(".shp");
    }

    public DataStore createDataStore(Map<String, ?> params) throws IOException {
        return new ShapefileDataStore((URL) params.get("url"));
    }

    public DataStore createNewDataStore(Map<String, ?> params) throws IOException {
        return createDataStore(params);
    }
}
