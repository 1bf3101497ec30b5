package org.esa.beam.framework.datamodel;

import com.vividsolutions.jts.geom.Geometry;

import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for the framework's plain features: a geometry and its drawing style as CSS text
 * (e.g. "fill:#00aaff; fill-opacity:0.5").
 */
public class PlainFeatureFactory {

    /** The type "org.esa.beam.Geometry" with the attributes "geometry" and "style_css". */
    public static SimpleFeatureType createDefaultFeatureType(CoordinateReferenceSystem crs) {
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("org.esa.beam.Geometry");
        builder.setCRS(crs);
        builder.add("geometry", Geometry.class);
        builder.add("style_css", String.class);
        return builder.buildFeatureType();
    }
}
