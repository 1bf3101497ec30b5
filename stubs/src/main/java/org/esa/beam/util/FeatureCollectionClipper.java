/*
 * Traces the product's outline in longitude/latitude from 32 geo positions, 8 along each image
 * edge, with the first point repeated to close the ring; a product without a geo-coding fails
 * there. doOperation moves each feature from its source system into the clip system and cuts it to
 * the clip geometry, if one is given. It drops features left empty, then moves the rest into the
 * target system. A failed transform becomes an IllegalStateException.
 */
package org.esa.beam.util;

import java.util.ArrayList;
import java.util.List;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.TransformException;
import org.esa.beam.framework.datamodel.GeoCoding;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.Product;

/**
 * Stand-in for the framework's helpers that clip features to a product.
 */
public final class FeatureCollectionClipper {

    private FeatureCollectionClipper() {
    }

    /**
     * The product's outline in WGS84 longitude/latitude, from geo positions sampled along the
     * image border.
     */
    public static Geometry createGeoBoundaryPolygon(Product product) {
        GeoCoding geoCoding = product.getGeoCoding();
        int w = product.getSceneRasterWidth();
        int h = product.getSceneRasterHeight();
        int steps = 8;
        List<Coordinate> ring = new ArrayList<Coordinate>();
        float[][] edges = {{0, 0, w, 0}, {w, 0, w, h}, {w, h, 0, h}, {0, h, 0, 0}};
        for (float[] edge : edges) {
            for (int i = 0; i < steps; i++) {
                float x = edge[0] + (edge[2] - edge[0]) * i / steps;
                float y = edge[1] + (edge[3] - edge[1]) * i / steps;
                GeoPos geo = geoCoding.getGeoPos(new PixelPos(x, y), null);
                ring.add(new Coordinate(geo.lon, geo.lat));
            }
        }
        ring.add(new Coordinate(ring.get(0)));
        GeometryFactory factory = new GeometryFactory();
        return factory.createPolygon(factory.createLinearRing(ring.toArray(new Coordinate[0])), null);
    }

    /**
     * The features cut to the clip geometry (given in clipCrs), in the target system; features
     * outside it are left out. The source system is the collection's own, else defaultSourceCrs.
     */
    public static FeatureCollection<SimpleFeatureType, SimpleFeature> doOperation(
            FeatureCollection<SimpleFeatureType, SimpleFeature> sourceCollection, CoordinateReferenceSystem defaultSourceCrs,
            Geometry clipGeometry, CoordinateReferenceSystem clipCrs, String targetID, CoordinateReferenceSystem targetCrs) {
        SimpleFeatureType sourceType = sourceCollection.getSchema();
        CoordinateReferenceSystem sourceCrs = sourceType.getCoordinateReferenceSystem() != null
                ? sourceType.getCoordinateReferenceSystem() : defaultSourceCrs;
        DefaultFeatureCollection result = new DefaultFeatureCollection(targetID,
                SimpleFeatureTypeBuilder.retype(sourceType, targetCrs));
        try {
            FeatureIterator<SimpleFeature> features = sourceCollection.features();
            while (features.hasNext()) {
                SimpleFeature feature = features.next();
                Geometry geometry = JTS.transform((Geometry) feature.getDefaultGeometry(),
                        CRS.findMathTransform(sourceCrs, clipCrs, true));
                if (clipGeometry != null) {
                    Geometry clipped = geometry.intersection(clipGeometry);
                    // The clipped part keeps the kind of its feature type: a multi-polygon stays one.
                    if (geometry instanceof MultiPolygon && clipped instanceof Polygon) {
                        clipped = geometry.getFactory().createMultiPolygon(new Polygon[]{(Polygon) clipped});
                    } else if (geometry instanceof MultiLineString && clipped instanceof LineString) {
                        clipped = geometry.getFactory().createMultiLineString(new LineString[]{(LineString) clipped});
                    }
                    geometry = clipped;
                }
                if (!geometry.isEmpty()) {
                    SimpleFeature clipped = new SimpleFeatureImpl(feature.getAttributes().toArray(), result.getSchema(), feature.getID());
                    clipped.setDefaultGeometry(JTS.transform(geometry, CRS.findMathTransform(clipCrs, targetCrs, true)));
                    result.add(clipped);
                }
            }
        } catch (FactoryException | TransformException e) {
            throw new IllegalStateException("Features not transformed: " + e.getMessage(), e);
        }
        return result;
    }
}
