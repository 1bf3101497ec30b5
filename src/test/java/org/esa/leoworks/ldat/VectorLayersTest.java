package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.Point;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.datamodel.Product;
import org.esa.leoworks.toolviews.vector.process.ShapefileFeaturesTest;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.referencing.CRS;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Vector layers made from the program's start: GPS import and buffers.
 */
public class VectorLayersTest {

    private static LDatApp app;
    private static File dir;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
        dir = Files.createTempDirectory("vectors").toFile();
    }

    private static AbstractButton button(Container container, String text) {
        for (AbstractButton button : TestApp.components(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static Window runCommand(String commandId, String title) throws Exception {
        SwingUtilities.invokeLater(() -> app.getCommandManager().getExecCommand(commandId).execute(null));
        Window dialog = TestApp.shownWindow(JDialog.class, title, null);
        assertNotNull(title + " shown", dialog);
        return dialog;
    }

    private static List<SimpleFeature> features(String productName) throws Exception {
        Product product = TestApp.waitFor(() -> app.getProductManager().getProduct(productName));
        assertNotNull(productName + " opened", product);
        List<SimpleFeature> features = new ArrayList<SimpleFeature>();
        FeatureIterator<SimpleFeature> iterator = product.getFeatureDataGroup().get(0).getLayer().getFeatureSource()
                .getFeatures().features();
        while (iterator.hasNext()) {
            features.add(iterator.next());
        }
        return features;
    }

    private static Geometry geometry(SimpleFeature feature) {
        return (Geometry) feature.getDefaultGeometry();
    }

    /** Imports every theme of the GPX file through the GPS import dialog. */
    private static void importGpx(File gpx) throws Exception {
        Window dialog = runCommand("gpsImport", "Import GPS");
        SwingUtilities.invokeLater(() -> button(dialog, "GPS File...").doClick());
        Window chooserDialog = TestApp.shownWindow(JDialog.class, "", JFileChooser.class);
        assertNotNull("file chooser shown", chooserDialog);
        TestApp.onEdt(() -> {
            JFileChooser chooser = TestApp.components(chooserDialog, JFileChooser.class).get(0);
            chooser.setSelectedFile(gpx);
            chooser.approveSelection();
            return null;
        });
        TestApp.waitFor(() -> TestApp.components(dialog, JCheckBox.class).get(0).isEnabled() ? dialog : null);
        TestApp.onEdt(() -> {
            for (JCheckBox box : TestApp.components(dialog, JCheckBox.class)) {
                if (box.isEnabled()) {
                    box.doClick();
                }
            }
            button(dialog, "Import").doClick();
            return null;
        });
    }

    private static void assertGpxThemes(String name) throws Exception {
        List<SimpleFeature> waypoints = features(name + "_wpt");
        assertEquals(2, waypoints.size());
        assertEquals(new Coordinate(25.25, 45.5), geometry(waypoints.get(0)).getCoordinate());
        assertEquals("Bridge", waypoints.get(1).getAttribute("Name"));
        List<SimpleFeature> routes = features(name + "_rt");
        assertEquals(1, routes.size());
        assertEquals(3, geometry(routes.get(0)).getNumPoints());
        assertEquals(new Coordinate(25.5, 45.75), geometry(routes.get(0)).getCoordinates()[2]);
        List<SimpleFeature> tracks = features(name + "_trk");
        assertEquals("the one-point segment makes no line", 2, tracks.size());
        assertEquals(new Coordinate(25.125, 45.0625), geometry(tracks.get(1)).getCoordinates()[1]);
    }

    private static String point(String tag, double lat, double lon) {
        return "<" + tag + " lat=\"" + lat + "\" lon=\"" + lon + "\"/>";
    }

    private static String gpx(String version) {
        return "<?xml version=\"1.0\"?>\n<gpx version=\"" + version + "\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/"
                + version.replace('.', '/') + "\">"
                + "<wpt lat=\"45.5\" lon=\"25.25\"><ele>310.5</ele><name>Spring</name></wpt>"
                + "<wpt lat=\"45.25\" lon=\"25.75\"><name>Bridge</name></wpt>"
                + "<rte><name>Way</name>" + point("rtept", 45, 25) + point("rtept", 45.5, 25.25) + point("rtept", 45.75, 25.5) + "</rte>"
                + "<trk><name>Walk</name><number>2</number>"
                + "<trkseg>" + point("trkpt", 45, 25) + point("trkpt", 45.125, 25.0625) + "</trkseg>"
                + "<trkseg>" + point("trkpt", 46, 26) + "</trkseg>"
                + "<trkseg>" + point("trkpt", 45, 25.5) + point("trkpt", 45.0625, 25.125) + point("trkpt", 45, 25) + "</trkseg>"
                + "</trk></gpx>\n";
    }

    @Test
    public void gpx11FileGivesWaypointRouteAndTrackShapefiles() throws Exception {
        File gpx = new File(dir, "walk11.gpx");
        Files.write(gpx.toPath(), gpx("1.1").getBytes(StandardCharsets.UTF_8));
        importGpx(gpx);
        assertGpxThemes("walk11");
    }

    @Test
    public void gpx10FileGivesWaypointRouteAndTrackShapefiles() throws Exception {
        File gpx = new File(dir, "walk10.gpx");
        Files.write(gpx.toPath(), gpx("1.0").replace("<name>Spring</name>", "<name>Spring</name><url>http://a</url>")
                .getBytes(StandardCharsets.UTF_8));
        importGpx(gpx);
        assertGpxThemes("walk10");
        assertEquals("http://a", features("walk10_wpt").get(0).getAttribute("Link"));
    }

    /** Buffers the shapefile's features by the distance through the buffer dialog. */
    private static List<SimpleFeature> buffer(String name, Geometry... geometries) throws Exception {
        SimpleFeatureType type = ShapefileFeaturesTest.type(name, geometries[0].getClass(), CRS.decode("EPSG:32633", true));
        DefaultFeatureCollection collection = FeatureCollections.newCollection();
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
        for (Geometry geometry : geometries) {
            builder.add(geometry);
            collection.add(builder.buildFeature(null));
        }
        Product product = ProductIO.readProduct(ShapefileFeaturesTest.write(new File(dir, name + ".shp"), type, collection));
        TestApp.onEdt(() -> {
            app.addProduct(product);
            return null;
        });
        Window dialog = runCommand("bufferLayer", "Buffer Layers");
        TestApp.onEdt(() -> {
            TestApp.components(dialog, JComboBox.class).get(0).setSelectedItem(name);
            TestApp.components(dialog, JTextField.class).get(0).setText("10");
            button(dialog, "OK").doClick();
            return null;
        });
        TestApp.closeDialog("Message");
        return features(name + "_buf");
    }

    @Test
    public void bufferOfAPointIsATenMetreCircle() throws Exception {
        Point point = new GeometryFactory().createPoint(new Coordinate(500100, 5000100));
        List<SimpleFeature> buffers = buffer("well", point);
        assertEquals(1, buffers.size());
        assertEquals(Math.PI * 100, geometry(buffers.get(0)).getArea(), Math.PI * 100 * 0.03);
        assertTrue(geometry(buffers.get(0)).contains(point));
    }

    @Test
    public void multiPartBufferBuffersEachPartOnce() throws Exception {
        MultiPoint twoWells = new GeometryFactory().createMultiPoint(
                new Coordinate[]{new Coordinate(500100, 5000100), new Coordinate(500300, 5000100)});
        List<SimpleFeature> buffers = buffer("wells", twoWells);
        assertEquals(2, buffers.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(Math.PI * 100, geometry(buffers.get(i)).getArea(), Math.PI * 100 * 0.03);
            assertTrue(geometry(buffers.get(i)).contains(twoWells.getGeometryN(i)));
        }
    }
}
