/*
 * Writes three rectangular fields as a polygon shapefile, opens it as a product and checks where
 * its layer lands over a UTM image view. The corners either go through the image's own geo-coding
 * into longitude and latitude, with a system written alongside, or are computed as plain UTM
 * metres without one. In the second case the program asks for the system. In both cases the
 * layer's model bounds must be the pixel rectangles' outer box. Closing the shapefile product must
 * take its layer off the view and remove the product.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JTextField;

import com.bc.ceres.glayer.Layer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import org.esa.beam.framework.datamodel.GeoCoding;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.leoworks.toolviews.vector.process.ShapefileFeaturesTest;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.referencing.CRS;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Shapefiles opened as products and shown over a UTM image view, then closed.
 */
public class ShapefileLayersTest {

    /** Pixel rectangles (x, y, width, height) of the three fields drawn on the image. */
    private static final int[][] FIELDS = {{20, 10, 30, 20}, {100, 40, 40, 30}, {60, 80, 20, 25}};

    private static LDatApp app;
    /**
     * Shared by both tests, which write differently named files into it.
     */
    private static File dir;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
        dir = Files.createTempDirectory("shapes").toFile();
    }

    /** The three fields as polygons in the system, placed by the image's geo-coding. */
    private static File writeFields(String name, GeoCoding geoCoding, CoordinateReferenceSystem crs, boolean geographic)
            throws Exception {
        // With a null crs the type carries no system; the second test relies on this to get a
        // shapefile without a .prj file.
        SimpleFeatureType type = ShapefileFeaturesTest.type(name, Polygon.class, crs);
        DefaultFeatureCollection features = FeatureCollections.newCollection();
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
        GeometryFactory factory = new GeometryFactory();
        for (int[] f : FIELDS) {
            // Five corners, the last repeating the first, because a JTS linear ring must be
            // closed.
            int[][] corners = {{f[0], f[1]}, {f[0] + f[2], f[1]}, {f[0] + f[2], f[1] + f[3]}, {f[0], f[1] + f[3]}, {f[0], f[1]}};
            Coordinate[] ring = new Coordinate[corners.length];
            for (int i = 0; i < corners.length; i++) {
                PixelPos pixel = new PixelPos(corners[i][0], corners[i][1]);
                if (geographic) {
                    GeoPos geo = geoCoding.getGeoPos(pixel, null);
                    ring[i] = new Coordinate(geo.lon, geo.lat);
                } else {
                    // Corners go straight to UTM metres with the origin at (500000, 5000000) and
                    // 30 m pixels. The layer can only land on the pixel rectangles if the image's
                    // geo-coding uses the same origin and pixel size.
                    ring[i] = new Coordinate(500000 + 30 * pixel.x, 5000000 - 30 * pixel.y);
                }
            }
            builder.add(factory.createPolygon(factory.createLinearRing(ring), null));
            features.add(builder.buildFeature(null));
        }
        return ShapefileFeaturesTest.write(new File(dir, name + ".shp"), type, features);
    }

    private static void assertFieldsInPlace(Layer layer) {
        assertNotNull("feature layer added", layer);
        Rectangle2D bounds = layer.getModelBounds();
        // The outer box of FIELDS: x from 20 to 100 + 40 = 140, y from 10 to 80 + 25 = 105. The
        // tolerance of 0.05 pixel allows for the round trip through geographic coordinates.
        assertEquals(20, bounds.getMinX(), 0.05);
        assertEquals(10, bounds.getMinY(), 0.05);
        assertEquals(140, bounds.getMaxX(), 0.05);
        assertEquals(105, bounds.getMaxY(), 0.05);
    }

    @Test
    public void shapefileIsShownOverTheImageWhereItsGeoCodingPutsItAndLeavesOnClose() throws Exception {
        ProductSceneView view = TestApp.showView(TestApp.product("utm", 200, 120, true));
        // EPSG:4326 with the longitude-first flag matches the Coordinate(lon, lat) order used when
        // writing.
        File shp = writeFields("fields", view.getProduct().getGeoCoding(), CRS.decode("EPSG:4326", true), true);
        Product shapefile = TestApp.openShapefile(shp, "showImageView");
        assertEquals("shapefile", shapefile.getProductType());

        assertFieldsInPlace(TestApp.waitFor(() -> TestApp.layer(view, "fields.shp")));

        // Closing the shapefile product must remove its layer from the view at once.
        TestApp.onEdt(() -> {
            app.closeProduct(shapefile);
            return null;
        });
        assertNull(TestApp.layer(view, "fields.shp"));
        assertEquals(-1, app.getProductManager().getProductIndex(shapefile));
        TestApp.close(view);
    }

    @Test
    public void shapefileWithoutPrjAsksForItsSystem() throws Exception {
        ProductSceneView view = TestApp.showView(TestApp.product("utm2", 200, 120, true));
        GeoCoding imageGeoCoding = view.getProduct().getGeoCoding();
        File shp = writeFields("noprj", imageGeoCoding, null, false);
        assertEquals(false, new File(dir, "noprj.prj").exists());
        TestApp.openShapefile(shp, "showView");

        JDialog chooser = TestApp.dialog("Reference");
        TestApp.onEdt(() -> {
            // The typed system tells the program how to read the bare UTM coordinates.
            TestApp.components(chooser, JTextField.class).get(0).setText("EPSG:32633");
            TestApp.button(chooser, "OK").doClick();
        });

        assertFieldsInPlace(TestApp.waitFor(() -> TestApp.layer(view, "noprj.shp")));
        // Placing the fields must leave the image's own geo-coding in place rather than replace
        // it.
        assertSame(imageGeoCoding, view.getProduct().getGeoCoding());
        TestApp.close(view);
    }
}
