/*
 * Drives the started program through its vector commands and checks what they produce. Each test
 * writes its input (a GPX file or a shapefile built with GeoTools) into one shared temporary
 * folder, opens a command's dialog or window through TestApp, answers it from the test thread, and
 * reads the output back from the product manager or from disk. The program and the folder live for
 * the whole class, so products, views and files pile up across tests, and each test uses its own
 * file and layer names. Modal dialogs are opened with runLater or invokeLater, so the test thread
 * stays free to find and answer them; editing must be started before draw or the stop-edit helpers
 * are used.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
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
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.bc.ceres.glayer.Layer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.layer.LayerConstants;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.leoworks.toolviews.vector.process.ShapefileFeaturesTest;
import org.esa.leoworks.toolviews.vector.process.VectorProcessingToolView;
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

    /**
     * The one program instance. TestApp.start launches it only once per run, so views and products
     * opened by earlier tests are still present.
     */
    private static LDatApp app;
    /**
     * Holds all inputs and outputs; shapefiles made from an input are read back from here by name.
     */
    private static File dir;

    /**
     * Runs once, before any test, so every test sees the same program and folder.
     */
    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
        dir = Files.createTempDirectory("vectors").toFile();
    }

    /**
     * Waits up to five seconds for a product of the name to reach the product manager, then
     * collects every feature of its first feature data group in iterator order. An empty list
     * means the product opened with no features; a product that never opens fails the assertion
     * below.
     */
    private static List<SimpleFeature> features(String productName) throws Exception {
        Product product = TestApp.waitFor(() -> app.getProductManager().getProduct(productName));
        assertNotNull(productName + " opened", product);
        List<SimpleFeature> features = new ArrayList<SimpleFeature>();
        // Only the first feature data group is read; further groups in the product are ignored.
        FeatureIterator<SimpleFeature> iterator = product.getFeatureDataGroup().get(0).getLayer().getFeatureSource()
                .getFeatures().features();
        while (iterator.hasNext()) {
            features.add(iterator.next());
        }
        return features;
    }

    /**
     * Casts the default geometry, so a feature whose default geometry is not a JTS Geometry throws
     * ClassCastException.
     */
    private static Geometry geometry(SimpleFeature feature) {
        return (Geometry) feature.getDefaultGeometry();
    }

    /** Imports every theme of the GPX file through the GPS import dialog. */
    private static void importGpx(File gpx) throws Exception {
        // The dialog is modal, so an invokeAndWait here would block until it closed; runLater
        // returns at once and dialog() then waits for it by title.
        TestApp.runLater("gpsImport");
        JDialog dialog = TestApp.dialog("Import GPS");
        // The button opens a modal file chooser, so it is pressed later; choose with an empty
        // title part then matches the chooser by its JFileChooser alone.
        SwingUtilities.invokeLater(() -> TestApp.button(dialog, "GPS File...").doClick());
        TestApp.choose("", gpx);
        // The first box turning enabled signals that the file was read. If it never does, waitFor
        // gives up after five seconds and the test goes on, failing later in features.
        TestApp.waitFor(() -> TestApp.components(dialog, JCheckBox.class).get(0).isEnabled() ? dialog : null);
        TestApp.onEdt(() -> {
            // Only enabled boxes are ticked, so every theme the file offers is imported, and
            // disabled boxes are left alone.
            for (JCheckBox box : TestApp.components(dialog, JCheckBox.class)) {
                if (box.isEnabled()) {
                    box.doClick();
                }
            }
            // The return null makes this a Callable, so onEdt rethrows anything thrown inside the
            // task.
            TestApp.button(dialog, "Import").doClick();
            return null;
        });
    }

    /**
     * Expects three products named after the file plus a suffix for waypoints, routes and tracks.
     * JTS coordinates are (x, y) = (lon, lat): the first waypoint, lat 45.5 and lon 25.25, must
     * become (25.25, 45.5).
     */
    private static void assertGpxThemes(String name) throws Exception {
        List<SimpleFeature> waypoints = features(name + "_wpt");
        assertEquals(2, waypoints.size());
        assertEquals(new Coordinate(25.25, 45.5), geometry(waypoints.get(0)).getCoordinate());
        assertEquals("Bridge", waypoints.get(1).getAttribute("Name"));
        List<SimpleFeature> routes = features(name + "_rt");
        assertEquals(1, routes.size());
        // The route's three rtept elements give one line of three points; its third point, lat
        // 45.75 and lon 25.5, is (25.5, 45.75).
        assertEquals(3, geometry(routes.get(0)).getNumPoints());
        assertEquals(new Coordinate(25.5, 45.75), geometry(routes.get(0)).getCoordinates()[2]);
        List<SimpleFeature> tracks = features(name + "_trk");
        // The track has segments of 2, 1 and 3 points. The one-point segment yields no feature, so
        // the second feature is the three-point segment, whose second point (lat 45.0625, lon
        // 25.125) is (25.125, 45.0625).
        assertEquals("the one-point segment makes no line", 2, tracks.size());
        assertEquals(new Coordinate(25.125, 45.0625), geometry(tracks.get(1)).getCoordinates()[1]);
    }

    /**
     * Doubles print through Java's toString, so 45 appears as "45.0".
     */
    private static String point(String tag, double lat, double lon) {
        return "<" + tag + " lat=\"" + lat + "\" lon=\"" + lon + "\"/>";
    }

    /**
     * The namespace ends in the version with its dot turned into a slash, so "1.1" ends it in
     * "1/1". The body holds two waypoints, one route of three points and one track of three
     * segments.
     */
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
        // The file's base name, walk11, becomes the prefix of every product the import makes.
        File gpx = new File(dir, "walk11.gpx");
        Files.write(gpx.toPath(), gpx("1.1").getBytes(StandardCharsets.UTF_8));
        importGpx(gpx);
        assertGpxThemes("walk11");
    }

    @Test
    public void gpx10FileGivesWaypointRouteAndTrackShapefiles() throws Exception {
        File gpx = new File(dir, "walk10.gpx");
        // Adds a url element to the first waypoint only; the test expects its text in that
        // waypoint's "Link" attribute.
        Files.write(gpx.toPath(), gpx("1.0").replace("<name>Spring</name>", "<name>Spring</name><url>http://a</url>")
                .getBytes(StandardCharsets.UTF_8));
        importGpx(gpx);
        assertGpxThemes("walk10");
        assertEquals("http://a", features("walk10_wpt").get(0).getAttribute("Link"));
    }

    @Test
    public void aTickedThemeTheNextChosenGpxFileLacksIsNotImported() throws Exception {
        File hike = new File(dir, "hike.gpx");
        Files.write(hike.toPath(), gpx("1.1").getBytes(StandardCharsets.UTF_8));
        File springs = new File(dir, "springs.gpx");
        // The greedy pattern removes everything from the route's start through the track's end; it
        // spans one line in the built text, since no newline lies between them. That leaves a
        // waypoint-only file.
        Files.write(springs.toPath(), gpx("1.1").replaceAll("<rte>.*</trk>", "").getBytes(StandardCharsets.UTF_8));
        TestApp.runLater("gpsImport");
        JDialog dialog = TestApp.dialog("Import GPS");
        // The box list is taken once and reused, so later index 2 refers to the same third box
        // after the second file is chosen.
        List<JCheckBox> boxes = TestApp.components(dialog, JCheckBox.class);
        SwingUtilities.invokeLater(() -> TestApp.button(dialog, "GPS File...").doClick());
        TestApp.choose("", hike);
        TestApp.waitFor(() -> boxes.get(2).isEnabled() ? dialog : null);
        // Ticks only the third box while the first file is loaded.
        TestApp.onEdt(() -> boxes.get(2).doClick());
        SwingUtilities.invokeLater(() -> TestApp.button(dialog, "GPS File...").doClick());
        TestApp.choose("", springs);
        // Waits the other way round: the third box turning disabled shows that the second file was
        // read and lacks that theme.
        TestApp.waitFor(() -> boxes.get(2).isEnabled() ? null : dialog);
        // Import and dispose are separate event-thread tasks, so the import's own event finishes
        // before the dialog goes.
        TestApp.onEdt(() -> TestApp.button(dialog, "Import").doClick());
        TestApp.onEdt(dialog::dispose);
        assertFalse("no track theme written for the earlier file", new File(dir, "hike_trk.shp").exists());
    }

    /** Buffers the shapefile's features by the distance through the buffer dialog. */
    private static List<SimpleFeature> buffer(String name, Geometry... geometries) throws Exception {
        // The feature type takes its geometry class from the first geometry, so every geometry
        // passed must share that class, and all are placed in UTM zone 33 north.
        SimpleFeatureType type = ShapefileFeaturesTest.type(name, geometries[0].getClass(), CRS.decode("EPSG:32633", true));
        DefaultFeatureCollection collection = FeatureCollections.newCollection();
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
        for (Geometry geometry : geometries) {
            builder.add(geometry);
            // A null id lets the builder make one; after buildFeature the builder starts empty, so
            // each loop pass adds one geometry to a fresh feature.
            collection.add(builder.buildFeature(null));
        }
        Product product = ProductIO.readProduct(ShapefileFeaturesTest.write(new File(dir, name + ".shp"), type, collection));
        TestApp.add(product);
        // The buffer distance is always "10" map units, in metres in this zone, typed into the
        // dialog's first text field after choosing the layer by name in its first combo box.
        TestApp.runLater("bufferLayer");
        JDialog dialog = TestApp.dialog("Buffer Layers");
        TestApp.onEdt(() -> {
            TestApp.components(dialog, JComboBox.class).get(0).setSelectedItem(name);
            TestApp.components(dialog, JTextField.class).get(0).setText("10");
            TestApp.button(dialog, "OK").doClick();
            return null;
        });
        // The program reports the result in a dialog titled with "Message"; it must be closed
        // before the output product named name_buf is read.
        TestApp.closeDialog("Message");
        return features(name + "_buf");
    }

    @Test
    public void bufferOfAPointIsATenMetreCircle() throws Exception {
        Point point = new GeometryFactory().createPoint(new Coordinate(500100, 5000100));
        List<SimpleFeature> buffers = buffer("well", point);
        assertEquals(1, buffers.size());
        // A 10 m buffer should cover π·10² ≈ 314.16 m²; the buffer is a polygon approximating the
        // circle, so 3% tolerance (about 9.4 m²) is allowed.
        assertEquals(Math.PI * 100, geometry(buffers.get(0)).getArea(), Math.PI * 100 * 0.03);
        assertTrue(geometry(buffers.get(0)).contains(point));
    }

    @Test
    public void multiPartBufferBuffersEachPartOnce() throws Exception {
        // The two points lie 200 m apart, so their 10 m circles cannot overlap and must come back
        // as two separate features, in the order of the parts.
        MultiPoint twoWells = new GeometryFactory().createMultiPoint(
                new Coordinate[]{new Coordinate(500100, 5000100), new Coordinate(500300, 5000100)});
        List<SimpleFeature> buffers = buffer("wells", twoWells);
        assertEquals(2, buffers.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(Math.PI * 100, geometry(buffers.get(i)).getArea(), Math.PI * 100 * 0.03);
            assertTrue(geometry(buffers.get(i)).contains(twoWells.getGeometryN(i)));
        }
    }

    /** Types the last character of the text into the field, so that its key listeners hear it. */
    private static void type(JTextField field, String text) {
        // setText fires no key events, so all but the last character are set directly and only the
        // last is sent as KEY_TYPED. The text must hold at least one character, or substring
        // throws.
        field.setText(text.substring(0, text.length() - 1));
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1)));
    }

    /** Makes a polygon layer with the fields through the new-layer frame, in the folder. */
    private static void newLayer(String name, File folder, String... fieldsAndTypes) throws Exception {
        // The new-layer window is a JFrame and not modal, so it is found with shownWindow by type
        // and title rather than dialog().
        TestApp.runLater("layerNewVectorProduct");
        Window frame = TestApp.shownWindow(JFrame.class, "New layer", null);
        assertNotNull("new layer frame shown", frame);
        TestApp.onEdt(() -> {
            type(TestApp.named(frame, JTextField.class, "jTextFieldLayerName"), name);
            TestApp.button(frame, "Polygon").doClick();
            // fieldsAndTypes holds name and type pairs; an odd count throws
            // ArrayIndexOutOfBoundsException on the missing type.
            for (int i = 0; i < fieldsAndTypes.length; i += 2) {
                type(TestApp.named(frame, JTextField.class, "jTextFieldName"), fieldsAndTypes[i]);
                TestApp.components(frame, JComboBox.class).get(0).setSelectedItem(fieldsAndTypes[i + 1]);
                TestApp.button(frame, "Add attribute").doClick();
            }
            return null;
        });
        // Create layer opens a modal folder chooser, so it is pressed later and the chooser is
        // answered with the folder.
        SwingUtilities.invokeLater(() -> TestApp.button(frame, "Create layer").doClick());
        TestApp.choose("", folder);
    }

    /** Clicks the points, given in image pixels, on the view with the tool; the last click is a double click. */
    private static void draw(ProductSceneView view, String toolId, double[]... pixels) throws Exception {
        TestApp.onEdt(() -> {
            // Activates the tool through its action, then maps each image pixel to canvas
            // coordinates with the viewport's model-to-view transform, rounding to whole pixels.
            // Every point gets a press and a release; the last gets click count 2, which ends the
            // shape.
            app.getCommandManager().getCommand(toolId).getAction().actionPerformed(null);
            for (int i = 0; i < pixels.length; i++) {
                Point2D p = view.getViewport().getModelToViewTransform().transform(new Point2D.Double(pixels[i][0], pixels[i][1]), null);
                for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                    view.getLayerCanvas().dispatchEvent(new MouseEvent(view.getLayerCanvas(), id, System.currentTimeMillis(), 0,
                            (int) Math.round(p.getX()), (int) Math.round(p.getY()), i == pixels.length - 1 ? 2 : 1, false, MouseEvent.BUTTON1));
                }
            }
            return null;
        });
    }

    private static VectorDataNode editNode(ProductSceneView view) throws Exception {
        // Waits up to five seconds for the view's edit info; the edited shapes live in the node
        // named by LAYER_NAME_EDIT.
        VectorEditInfo info = TestApp.waitFor(() -> LDatApp.findVectorEditInfo(view));
        assertNotNull("editing started", info);
        return (VectorDataNode) info.getEditedProduct().getVectorDataGroup().get(LayerConstants.LAYER_NAME_EDIT);
    }

    /** Stops editing, keeping the changes, and waits for the layer to be read again. */
    private static List<SimpleFeature> stopEditing(ProductSceneView view, String name) throws Exception {
        // The edited product is captured before stopping, so the wait below can tell when the
        // manager holds a different product of the same name, re-read after saving.
        Product edited = LDatApp.findVectorEditInfo(view).getEditedProduct();
        TestApp.runLater("layerStopVectorEdit");
        TestApp.click(TestApp.dialog("Stop edit"), "Yes");
        TestApp.waitFor(() -> app.getProductManager().getProduct(name) != edited
                && app.getProductManager().getProduct(name) != null ? name : null);
        return features(name);
    }

    @Test
    public void newPolygonLayerWithTwoFieldsIsDrawnIntoAndSavedWithItsAttributes() throws Exception {
        // A 200 by 120 pixel image geo-coded with 30 m pixels, so the layer drawn over it gets map
        // coordinates.
        ProductSceneView view = TestApp.showView(TestApp.product("fieldsImage", 200, 120, true));
        File folder = Files.createTempDirectory(dir.toPath(), "new").toFile();
        newLayer("parcels", folder, "crop", "String", "yield", "Double");
        VectorDataNode node = editNode(view);
        // Three attributes are expected for a layer made with the two fields crop and yield.
        assertEquals(3, node.getFeatureType().getAttributeCount());

        draw(view, "drawGISPolygonTool", new double[]{10, 10}, new double[]{50, 10}, new double[]{50, 40});
        assertEquals(1, node.getFeatureCollection().size());
        // Attributes are set on the drawn feature in memory; stopEditing must carry them into the
        // saved file.
        SimpleFeature drawn = (SimpleFeature) node.getFeatureCollection().toArray()[0];
        drawn.setAttribute("crop", "wheat");
        drawn.setAttribute("yield", 4.5);

        List<SimpleFeature> saved = stopEditing(view, "parcels");
        assertEquals(1, saved.size());
        assertEquals("wheat", saved.get(0).getAttribute("crop"));
        assertEquals(4.5, ((Number) saved.get(0).getAttribute("yield")).doubleValue(), 1e-9);
        Geometry polygon = geometry(saved.get(0));
        // Pixels (10,10), (50,10), (50,40) map to x 500000+30·10 = 500300, y 5000000−30·10 =
        // 4999700 and so on, giving legs of 40·30 = 1200 m and 30·30 = 900 m and area 0.5·1200·900
        // = 540000 m², allowed 1% (5400) of error.
        assertEquals("map coordinates of pixels (10, 10), (50, 10), (50, 40)", 0.5 * 1200 * 900, polygon.getArea(), 5400);
        // 15 m is half a pixel, which covers the rounding in draw.
        assertEquals(500300, polygon.getEnvelopeInternal().getMinX(), 15);
        assertEquals(4999700, polygon.getEnvelopeInternal().getMaxY(), 15);

        // Passing no fields makes a layer with none; the view must then edit this new layer and
        // not the one just saved.
        newLayer("ditches", folder);
        assertEquals("a second new layer is edited, not the one saved before", "ditches",
                TestApp.waitFor(() -> LDatApp.findVectorEditInfo(view)).getEditedProduct().getName());
    }

    /** Shows a shapefile of two named plots over a new image view and returns its layer. */
    private static Layer showPlots(String name) throws Exception {
        ProductSceneView view = TestApp.showView(TestApp.product(name + "Image", 200, 120, true));
        SimpleFeatureType type = ShapefileFeaturesTest.type(name, Polygon.class, CRS.decode("EPSG:32633", true));
        DefaultFeatureCollection plots = FeatureCollections.newCollection();
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
        GeometryFactory factory = new GeometryFactory();
        // Plot i starts at x = 500300 + 1500·i: pixel 10 for plot0 and pixel 60 for plot1. Each
        // ring is a right triangle with legs 900 m and 600 m, so its area is 0.5·900·600 = 270000,
        // the value stored in its fourth attribute. The attributes follow the geometry in order:
        // name, count (10+i), area.
        for (int i = 0; i < 2; i++) {
            double x = 500300 + 1500 * i;
            builder.add(factory.createPolygon(factory.createLinearRing(new Coordinate[]{new Coordinate(x, 4999700),
                    new Coordinate(x + 900, 4999700), new Coordinate(x + 900, 4999100), new Coordinate(x, 4999700)}), null));
            builder.add("plot" + i);
            builder.add(10 + i);
            builder.add(0.5 * 900 * 600);
            plots.add(builder.buildFeature(null));
        }
        TestApp.openShapefile(ShapefileFeaturesTest.write(new File(dir, name + ".shp"), type, plots), "showImageView");
        // The layer is looked up by the shapefile name, on the view that showView left selected.
        Layer layer = TestApp.waitFor(() -> view.getSceneImage().getLayerByName(view.getRootLayer(), name + ".shp"));
        assertNotNull("shapefile shown", layer);
        return layer;
    }

    /** Shows a shapefile of two named plots over a new image view, selects its layer and starts editing it. */
    private static ProductSceneView editPlots(String name) throws Exception {
        Layer layer = showPlots(name);
        // showView waited until its view was selected, so this is the view holding the plots
        // layer.
        ProductSceneView view = app.getSelectedProductSceneView();
        TestApp.onEdt(() -> {
            view.setSelectedLayer(layer);
            // Editing starts on whichever layer is selected, so the plots layer is selected first
            // in the same task.
            app.getCommandManager().getExecCommand("layerStartVectorEdit").execute(null);
            return null;
        });
        assertFalse("the shapefile's own layer is hidden while it is edited", layer.isVisible());
        return view;
    }

    /** Stops editing, keeping the changes, saved as a new shapefile in the chooser that asks for one. */
    private static List<SimpleFeature> stopEditingSavingAs(ProductSceneView view, String name) throws Exception {
        TestApp.runLater("layerStopVectorEdit");
        TestApp.click(TestApp.dialog("Stop edit"), "Yes");
        // After Yes, a chooser titled "Save edit results" asks for a new file; the output is then
        // read back by that name.
        TestApp.choose("Save edit results", new File(dir, name));
        return features(name);
    }

    @Test
    public void addedFieldIsEmptyAndRemovedFieldIsGoneWhileTheOthersKeepTheirValues() throws Exception {
        ProductSceneView view = editPlots("plots");
        // The field editor is a JFrame, not modal, so run can wait on the event thread without
        // blocking.
        TestApp.run("layerEditVectorFields");
        Window editor = TestApp.shownWindow(JFrame.class, "Add / remove attributes", null);
        assertNotNull("field editor shown", editor);
        TestApp.onEdt(() -> {
            type(TestApp.named(editor, JTextField.class, "jTextFieldName"), "owner");
            TestApp.button(editor, "Add attribute").doClick();
            JTable table = TestApp.components(editor, JTable.class).get(0);
            // Row 1 is checked to hold "count" before deleting, so the delete below removes that
            // field and no other.
            table.setRowSelectionInterval(1, 1);
            assertEquals("count", table.getValueAt(1, 0));
            TestApp.button(editor, "Delete attribute").doClick();
            TestApp.button(editor, "Ok").doClick();
            return null;
        });
        List<SimpleFeature> saved = stopEditingSavingAs(view, "plots2");
        assertEquals(2, saved.size());
        SimpleFeatureType type = saved.get(0).getFeatureType();
        assertNotNull(type.getDescriptor("owner"));
        assertNull(type.getDescriptor("count"));
        assertEquals("plot1", saved.get(1).getAttribute("name"));
        assertEquals(0.5 * 900 * 600, ((Number) saved.get(1).getAttribute("area")).doubleValue(), 1e-6);
        // The added field has no value in existing features, and the saved file gives it the empty
        // string.
        assertEquals("", saved.get(1).getAttribute("owner"));
    }

    @Test
    public void deletedFeatureIsNotSaved() throws Exception {
        ProductSceneView view = editPlots("farm");
        // Pixel (15,13) lies inside plot0, whose pixel triangle is (10,10), (40,10), (40,30): at x
        // 15 the long side is at y 10+(15−10)·2/3 ≈ 13.3, below 13.
        Point2D inFirstPlot = view.getViewport().getModelToViewTransform().transform(new Point2D.Double(15, 13), null);
        TestApp.onEdt(() -> {
            app.getCommandManager().getCommand("selectTool").getAction().actionPerformed(null);
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                view.getLayerCanvas().dispatchEvent(new MouseEvent(view.getLayerCanvas(), id, System.currentTimeMillis(), 0,
                        (int) inFirstPlot.getX(), (int) inFirstPlot.getY(), 1, false, MouseEvent.BUTTON1));
            }
            Command delete = app.getCommandManager().getCommand("layerDeleteFeature");
            // The command's enabled state is refreshed first, so it reflects the feature just
            // selected.
            delete.updateState();
            assertTrue("delete offered for the selected plot", delete.isEnabled());
            ((ExecCommand) delete).execute(null);
            return null;
        });
        List<SimpleFeature> saved = stopEditingSavingAs(view, "farm2");
        assertEquals(1, saved.size());
        assertEquals("plot1", saved.get(0).getAttribute("name"));
    }

    @Test
    public void closingTheStopEditQuestionKeepsEditing() throws Exception {
        ProductSceneView view = editPlots("pond");
        TestApp.runLater("layerStopVectorEdit");
        // Closing the question without an answer must leave editing on; the extra round on the
        // event thread lets the stop command's event finish before checking.
        TestApp.closeDialog("Stop edit");
        TestApp.onEdt(() -> null);
        assertNotNull("still edited", LDatApp.findVectorEditInfo(view));
        TestApp.runLater("layerStopVectorEdit");
        TestApp.click(TestApp.dialog("Stop edit"), "No");
        assertNotNull("edit ended", TestApp.waitFor(() -> LDatApp.findVectorEditInfo(view) == null ? view : null));
    }

    @Test
    public void keptEditsAreWrittenToTheEditedShapefileWhenSavingAsIsCancelled() throws Exception {
        ProductSceneView view = editPlots("meadow");
        Product edited = LDatApp.findVectorEditInfo(view).getEditedProduct();
        draw(view, "drawGISPolygonTool", new double[]{10, 10}, new double[]{50, 10}, new double[]{50, 40});
        TestApp.runLater("layerStopVectorEdit");
        TestApp.click(TestApp.dialog("Stop edit"), "Yes");
        Window chooser = TestApp.shownWindow(JDialog.class, "Save edit results", JFileChooser.class);
        assertNotNull("save chooser shown", chooser);
        // Cancelling the save-as chooser should make the program write the edits into the edited
        // shapefile itself and read it again, which the wait below detects.
        TestApp.onEdt(() -> TestApp.components(chooser, JFileChooser.class).get(0).cancelSelection());
        TestApp.waitFor(() -> app.getProductManager().getProduct("meadow") != edited
                && app.getProductManager().getProduct("meadow") != null ? edited : null);
        Product saved = ProductIO.readProduct(new File(dir, "meadow.shp"));
        // Two plots from showPlots plus one drawn triangle give three features.
        assertEquals("the two plots and the drawn polygon", 3, saved.getFeatureDataGroup().get(0).getFeatureCollection().size());
    }

    @Test
    public void vectorProcessingWindowMakesANewLayerInTheLastSaveFolder() throws Exception {
        File folder = Files.createTempDirectory(dir.toPath(), "vp").toFile();
        // The New layer window below takes its output folder from this preference instead of
        // asking with a chooser.
        app.getPreferences().setPropertyString("app.file.lastSaveDir", folder.getPath());
        TestApp.run("showVectorProcessing");
        Container window = app.getPage().getToolView(VectorProcessingToolView.class.getName()).getControl();
        TestApp.onEdt(() -> {
            TestApp.components(window, AbstractButton.class).get(0).doClick();
            return null;
        });
        Window frame = TestApp.shownWindow(JFrame.class, "New layer", null);
        assertNotNull("new layer frame shown", frame);
        TestApp.onEdt(() -> {
            type(TestApp.named(frame, JTextField.class, "jTextFieldLayerName"), "wells");
            type(TestApp.named(frame, JTextField.class, "jTextFieldName"), "depth");
            TestApp.components(frame, JComboBox.class).get(0).setSelectedItem("Double");
            TestApp.button(frame, "Add attribute").doClick();
            // No chooser follows Create layer here, so the file is expected in the preference's
            // folder right after this task.
            TestApp.button(frame, "Create layer").doClick();
            ((JFrame) frame).dispose();
            return null;
        });
        Product wells = ProductIO.readProduct(new File(folder, "wells.shp"));
        SimpleFeature sample = (SimpleFeature) wells.getFeatureDataGroup().get(0).getFeatureCollection().toArray()[0];
        // A layer made this way holds one sample feature at (0, 0) with the added field.
        assertEquals(new Coordinate(0, 0), geometry(sample).getCoordinate());
        assertNotNull(sample.getFeatureType().getDescriptor("depth"));
    }

    @Test
    public void vectorProcessingWindowEditsTheShapefileShownOverAnImage() throws Exception {
        // The product is taken from the shown layer's FeatureData source, so the features are read
        // from memory, not from disk.
        Product yard = ((FeatureData) showPlots("yard").getSourceObject()).getProduct();
        ProductSceneView view = app.getSelectedProductSceneView();
        TestApp.run("showVectorProcessing");
        Container window = app.getPage().getToolView(VectorProcessingToolView.class.getName()).getControl();
        TestApp.onEdt(() -> TestApp.named(window, AbstractButton.class, "StartEditButton").doClick());
        draw(view, "drawGISPolygonTool", new double[]{10, 10}, new double[]{50, 10}, new double[]{50, 40});
        TestApp.onEdt(() -> TestApp.named(window, AbstractButton.class, "StopEditButton").doClick());
        // A second stop must not add the drawn feature again.
        TestApp.onEdt(() -> TestApp.named(window, AbstractButton.class, "StopEditButton").doClick());
        Object[] features = yard.getFeatureDataGroup().get(0).getFeatureCollection().toArray();
        assertEquals("the two plots and the drawn polygon, once after stopping twice", 3, features.length);
        // The drawn triangle follows the two plots, so it is the third feature; its area and
        // corner match the earlier worked numbers.
        Geometry polygon = geometry((SimpleFeature) features[2]);
        assertEquals("map coordinates of pixels (10, 10), (50, 10), (50, 40)", 0.5 * 1200 * 900, polygon.getArea(), 5400);
        assertEquals(500300, polygon.getEnvelopeInternal().getMinX(), 15);
    }
}
