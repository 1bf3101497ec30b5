package org.geotools.geometry.jts;

import java.util.Map;

import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * Stand-in for GeoTools' lookup of JTS factories: a plain geometry factory.
 */
public class JTSFactoryFinder {

    public static GeometryFactory getGeometryFactory(Map<?, ?> hints) {
        return new GeometryFactory();
    }
}
