package org.esa.beam.visat.toolviews.layermanager.layersrc.shapefile;

import java.io.IOException;
import java.net.URL;

import org.geotools.data.FeatureSource;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Stand-in for the host's shapefile helpers.
 */
public class ShapefileUtils {

    /** The features of the shapefile at the URL. */
    public static FeatureSource<SimpleFeatureType, SimpleFeature> getFeatureSource(URL url) throws IOException {
        return new ShapefileDataStore(url).getFeatureSource();
    }
}
