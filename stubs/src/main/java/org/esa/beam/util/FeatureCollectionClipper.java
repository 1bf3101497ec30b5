package org.esa.beam.util;

import java.util.ArrayList;
import java.util.List;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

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
}
