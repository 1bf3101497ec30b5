/*
 * Tests supervised classification end to end on a small synthetic product with two training
 * classes. The minimum distance, parallelepiped and maximum likelihood operators are looked up by
 * alias and checked along one row of their class band. Training field statistics are read from the
 * statistics panel's table. The training field manager must export its classes to a shapefile and
 * import them back. The mask statistics window must follow the field under the mouse. The tests
 * that need the user interface start the application themselves and drive buttons, file choosers
 * and mouse events.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.gpf.GPF;
import org.esa.beam.framework.gpf.Operator;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.leoworks.ldat.actions.CreateTFDataNodeAction;
import org.esa.leoworks.toolviews.roi.MaskStatisticsToolView;
import org.esa.leoworks.toolviews.roi.ROIManagerToolView;
import org.esa.leoworks.toolviews.roi.ROIStatisticsPanel;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.opengis.feature.simple.SimpleFeature;
import org.junit.Test;

/**
 * Supervised classification: the three classifiers on two well-separated training classes, the
 * statistics of a training field, the shapefile round trip of the training field manager and the
 * mask statistics window.
 */
public class SupervisedClassificationTest {

    /**
     * 30 x 10 pixels of two bands: "water" (about 10, 20) left of column 10, "forest" (about 100,
     * 50) up to column 20, then (200, 200), inside no class; two classes drawn in the first two.
     */
    private static Product twoClassProduct(String name, boolean geocoded) throws Exception {
        // Only the first two strips have training fields; the third strip, at (200, 200), is far
        // from both classes.
        Product product = new Product(name, "test", 30, 10);
        if (geocoded) {
            product.setGeoCoding(TestApp.utm(30, 10));
        }
        for (int b = 0; b < 2; b++) {
            Band band = new Band("b" + (b + 1), ProductData.TYPE_INT16, 30, 10);
            short[] data = new short[300];
            for (int y = 0; y < 10; y++) {
                for (int x = 0; x < 30; x++) {
                    // The left-hand expression is never negative, so the noise ranges from −2 to
                    // 2. For example, band 1 at (3, 1) gets (21 + 3) % 5 − 2 = 2, so it holds 12.
                    int noise = (b == 0 ? x * 7 + y * 3 : x * 3 + y * 5 + x * y) % 5 - 2;
                    // Columns 0–9 hold water, 10–19 forest, and 20–29 hold 200 in both bands
                    // without noise.
                    data[y * 30 + x] = (short) (x < 10 ? (b == 0 ? 10 : 20) + noise : x < 20 ? (b == 0 ? 100 : 50) + noise : 200);
                }
            }
            BufferedImage image = Band.createCompatibleImage(ProductData.TYPE_INT16, 30, 10);
            // The short array is in row order, with index y × 30 + x, matching the raster's
            // layout.
            image.getRaster().setDataElements(0, 0, 30, 10, data);
            band.setSourceImage(image);
            product.addBand(band);
        }
        // The field (1, 1)–(9, 9) lies within the water columns, and (11, 1)–(19, 9) within the
        // forest columns.
        addField(CreateTFDataNodeAction.createDefaultVectorDataNode(product, "water", "Water"), 1, 1, 9, 9);
        addField(CreateTFDataNodeAction.createDefaultVectorDataNode(product, "forest", "Forest"), 11, 1, 19, 9);
        return product;
    }

    private static void addField(VectorDataNode node, double x0, double y0, double x1, double y1) {
        GeometryFactory factory = new GeometryFactory();
        Geometry polygon = factory.createPolygon(factory.createLinearRing(new Coordinate[]{new Coordinate(x0, y0),
                new Coordinate(x1, y0), new Coordinate(x1, y1), new Coordinate(x0, y1), new Coordinate(x0, y0)}), null);
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(node.getFeatureType());
        builder.set("geometry", polygon);
        node.getFeatureCollection().add(builder.buildFeature(null));
    }

    /** Runs the operator registered under the alias; returns its class band's values at row 5. */
    private static int[] classify(String alias) throws Exception {
        Operator operator = GPF.getOperatorSpi(alias).createOperator();
        // Each call builds a fresh product, so the operators never share a source.
        operator.setSourceProduct("source", twoClassProduct("scene", false));
        Band classes = operator.getTargetProduct().getBandAt(0);
        assertEquals(ProductData.TYPE_UINT8, classes.getDataType());
        // Class 0 is Unclassified; the classes follow in the order their vector nodes were added.
        assertArrayEquals(new String[]{"Unclassified", "water", "forest"}, classes.getIndexCoding().getIndexNames());
        int[] row = new int[30];
        // Row 5 runs through both fields and the unclassed strip, so one row covers all three
        // cases.
        classes.getSourceImage().getData().getSamples(0, 5, 30, 1, 0, row);
        return row;
    }

    private static void assertClasses(int[] row, int water, int forest, int other) {
        for (int x = 0; x < 30; x++) {
            // The expected class changes at columns 10 and 20, where the product's values change.
            assertEquals("class of column " + x, x < 10 ? water : x < 20 ? forest : other, row[x]);
        }
    }

    @Test
    public void minimumDistancePutsEveryPixelInTheNearestClass() throws Exception {
        // The point (200, 200) is nearer forest than water: squared distances are 100² + 150² =
        // 32500 against 190² + 180² = 68500. So column 20 onward is expected to be class 2.
        assertClasses(classify("MinDistClassifOp"), 1, 2, 2);
    }

    @Test
    public void parallelepipedLeavesPixelsOutsideEveryBoxUnclassified() throws Exception {
        assertClasses(classify("ParallelipipedClassifOp"), 1, 2, 0);
    }

    @Test
    public void maximumLikelihoodRejectsPixelsBeyondTheThreshold() throws Exception {
        assertClasses(classify("MaxLikelihoodOp"), 1, 2, 0);
    }

    /** The training field (1,1)-(9,9) holds the 64 pixels with centres inside it. */
    @Test
    public void trainingFieldStatisticsOfAKnownPolygon() throws Exception {
        Product product = twoClassProduct("scene", false);
        // The statistics are filled in and then read from the table inside the panel's first
        // component, a scroll pane.
        ROIStatisticsPanel panel = new ROIStatisticsPanel(0, product, 0);
        panel.fillInfo();
        JTable table = (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
        double sum = 0;
        // Pixels 1 to 8 in each direction have centres from 1.5 to 8.5, inside (1, 9). Column and
        // row 0 (centre 0.5) and 9 (centre 9.5) fall outside, giving 8 × 8 = 64.
        for (int y = 1; y < 9; y++) {
            for (int x = 1; x < 9; x++) {
                sum += product.getBandAt(0).getPixelDouble(x, y);
            }
        }
        // Minimum 8 and maximum 12 are the water value 10 with the extreme noise of −2 and +2.
        assertEquals("8", table.getValueAt(0, 1));
        assertEquals("12", table.getValueAt(0, 2));
        assertEquals(String.format("%.3f", sum / 64), table.getValueAt(0, 3));
        assertEquals(64L, table.getValueAt(0, 5));
    }

    /** Clicks the button, then chooses the file in the file chooser it opens. */
    private static void clickAndChoose(final AbstractButton button, File file) throws Exception {
        // The button opens a modal file chooser, so it is clicked later on the event thread, and
        // the test thread picks the file.
        SwingUtilities.invokeLater(button::doClick);
        TestApp.choose("", file);
    }

    /** Exporting the selected classes writes one shapefile that the import turns into the classes again. */
    @Test
    public void classesSurviveTheShapefileRoundTrip() throws Exception {
        final LDatApp app = TestApp.start();
        final Product product = twoClassProduct("roundTrip", true);
        TestApp.showView(product);
        final ROIManagerToolView manager = TestApp.onEdt(() -> (ROIManagerToolView) app.getPage().showToolView(ROIManagerToolView.ID));
        TestApp.onEdt(() -> {
            // Selecting every row of the manager's table puts both classes in the export.
            TestApp.components((Container) manager.getControl(), JTable.class).get(0).selectAll();
            return null;
        });
        File file = new File(Files.createTempDirectory("tf").toFile(), "classes.shp");
        clickAndChoose(TestApp.named((Container) manager.getControl(), AbstractButton.class, "exportButton"), file);
        // The export runs in the background: wait until the shapefile reads back with both classes.
        assertNotNull(TestApp.waitFor(() -> {
            // A shapefile read while still being written may fail or come out short, so any
            // exception simply means "not yet".
            try {
                return file.length() > 100 && ProductIO.readProduct(file).getFeatureDataGroup().get(0).getLayer()
                        .getFeatureSource().getFeatures().toArray().length == 2 ? file : null;
            } catch (Exception e) {
                return null;
            }
        }));
        // The water geometry is kept before the classes are removed, so it can be compared after
        // the import.
        Geometry water = (Geometry) ((SimpleFeature) product.getVectorDataGroup().get("water")
                .getFeatureCollection().toArray()[0]).getDefaultGeometry();
        TestApp.onEdt(() -> {
            product.getVectorDataGroup().remove(product.getVectorDataGroup().get("water"));
            product.getVectorDataGroup().remove(product.getVectorDataGroup().get("forest"));
            return null;
        });
        clickAndChoose(TestApp.named((Container) manager.getControl(), AbstractButton.class, "importButton"), file);
        // The import is also waited for, until forest exists and holds a feature.
        assertNotNull(TestApp.waitFor(() -> product.getVectorDataGroup().get("forest") != null
                && product.getVectorDataGroup().get("forest").getFeatureCollection().size() > 0 ? product : null));
        VectorDataNode imported = product.getVectorDataGroup().get("water");
        // The imported node has the training field collection type, so it is treated as a class
        // again.
        assertEquals(CreateTFDataNodeAction.TF_ANNOTATION, imported.getCollectionType());
        Geometry back = (Geometry) ((SimpleFeature) imported.getFeatureCollection().toArray()[0]).getDefaultGeometry();
        assertEquals(water.getArea(), back.getArea(), 1e-6);
        assertEquals(water.getCentroid().getX(), back.getCentroid().getX(), 1e-6);
        assertEquals(1, product.getVectorDataGroup().get("forest").getFeatureCollection().size());
    }

    /**
     * Import all of a shapefile without the class name attribute, as the single-class export
     * writes it, is refused with a message and creates no class.
     */
    @Test
    public void importAllOfAFileWithoutClassNamesIsRefused() throws Exception {
        final LDatApp app = TestApp.start();
        final Product product = twoClassProduct("unnamed", true);
        TestApp.showView(product);
        final ROIManagerToolView manager = TestApp.onEdt(() -> (ROIManagerToolView) app.getPage().showToolView(ROIManagerToolView.ID));
        File file = new File(Files.createTempDirectory("tf").toFile(), "water.shp");
        // A single water feature written straight to a shapefile has no class name attribute.
        ROIManagerToolView.writeEsriShapefile(Polygon.class, Arrays.asList((SimpleFeature) product.getVectorDataGroup()
                .get("water").getFeatureCollection().toArray()[0]), file);
        clickAndChoose(TestApp.named((Container) manager.getControl(), AbstractButton.class, "importButton"), file);
        // The refusal message names the missing attribute, "fieldNameP".
        assertTrue(TestApp.closeMessage("Import Geometry").contains("fieldNameP"));
        // The classes are the same two as before the import, and water still has one feature.
        assertArrayEquals(new String[]{"water", "forest"}, product.getVectorDataGroup().getNodeNames());
        assertEquals(1, product.getVectorDataGroup().get("water").getFeatureCollection().size());
    }

    /**
     * With the mouse over a training field of the selected class, the mask statistics window
     * shows its pixels' statistics: values above 9999 and below -1 included.
     */
    @Test
    public void maskStatisticsOfTheFieldUnderTheMouse() throws Exception {
        final LDatApp app = TestApp.start();
        final Product product = new Product("masked", "test", 20, 20);
        Band band = new Band("b1", ProductData.TYPE_INT16, 20, 20);
        Band negative = new Band("b2", ProductData.TYPE_INT16, 20, 20);
        BufferedImage high = Band.createCompatibleImage(ProductData.TYPE_INT16, 20, 20);
        BufferedImage low = Band.createCompatibleImage(ProductData.TYPE_INT16, 20, 20);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                // A checkerboard: b1 alternates 20000 and 20002, and b2 alternates −5 and −3. This
                // puts values above 9999 and below −1 into the field.
                high.getRaster().setSample(x, y, 0, 20000 + 2 * ((x + y) % 2));
                low.getRaster().setSample(x, y, 0, -5 + 2 * ((x + y) % 2));
            }
        }
        band.setSourceImage(high);
        negative.setSourceImage(low);
        product.addBand(band);
        product.addBand(negative);
        final VectorDataNode field = CreateTFDataNodeAction.createDefaultVectorDataNode(product, "field", "Field");
        // The field (4, 4)–(12, 12) covers both parities of the checkerboard, so minimum and
        // maximum differ.
        addField(field, 4, 4, 12, 12);
        final ProductSceneView view = TestApp.showView(product);
        final MaskStatisticsToolView statistics = TestApp.onEdt(() -> {
            view.selectVectorDataLayer(field);
            return (MaskStatisticsToolView) app.getPage().showToolView(MaskStatisticsToolView.ID);
        });
        TestApp.onEdt(() -> {
            // The model point (8, 8), inside the field, is turned into view pixels; the int cast
            // below truncates it.
            Point2D p = view.getViewport().getModelToViewTransform().transform(new Point2D.Double(8, 8), null);
            view.getLayerCanvas().dispatchEvent(new MouseEvent(view.getLayerCanvas(), MouseEvent.MOUSE_MOVED,
                    System.currentTimeMillis(), 0, (int) p.getX(), (int) p.getY(), 0, false));
            return null;
        });
        JTable table = TestApp.components((Container) statistics.getControl(), JTable.class).get(0);
        // Row 0 of the table holds b1 (minimum 20000, maximum 20002), and row 1 holds b2 (minimum
        // −5, maximum −3).
        assertEquals("20000", table.getValueAt(0, 1));
        assertEquals("20002", table.getValueAt(0, 2));
        assertEquals("-5", table.getValueAt(1, 1));
        assertEquals("-3", table.getValueAt(1, 2));
    }

    /** A field reaching beyond the image edge gets the statistics of its pixels inside the image. */
    @Test
    public void maskStatisticsOfAFieldBeyondTheImageEdge() throws Exception {
        final LDatApp app = TestApp.start();
        final Product product = new Product("edge", "test", 20, 20);
        TestApp.addBand(product, "b1", (x, y) -> 10 + x % 2);
        final VectorDataNode field = CreateTFDataNodeAction.createDefaultVectorDataNode(product, "field", "Field");
        // The field runs to x = 26, beyond the 20-pixel width. Only columns 14–19 lie inside,
        // holding 10 and 11 from 10 + x % 2.
        addField(field, 14, 4, 26, 12);
        final ProductSceneView view = TestApp.showView(product);
        final MaskStatisticsToolView statistics = TestApp.onEdt(() -> {
            view.selectVectorDataLayer(field);
            return (MaskStatisticsToolView) app.getPage().showToolView(MaskStatisticsToolView.ID);
        });
        TestApp.onEdt(() -> {
            // The point (16, 8) lies inside both the field and the image.
            Point2D p = view.getViewport().getModelToViewTransform().transform(new Point2D.Double(16, 8), null);
            view.getLayerCanvas().dispatchEvent(new MouseEvent(view.getLayerCanvas(), MouseEvent.MOUSE_MOVED,
                    System.currentTimeMillis(), 0, (int) p.getX(), (int) p.getY(), 0, false));
            return null;
        });
        JTable table = TestApp.components((Container) statistics.getControl(), JTable.class).get(0);
        assertEquals("10", table.getValueAt(0, 1));
        assertEquals("11", table.getValueAt(0, 2));
    }

    @Test
    public void cancelInPrintClassMeansEndsOnlyTheCommand() throws Exception {
        LDatApp app = TestApp.start();
        // The minimum distance command is expected to show a file chooser, which is cancelled
        // below.
        TestApp.runLater("classifMinDistance");
        Window dialog = TestApp.shownWindow(JDialog.class, "", JFileChooser.class);
        assertNotNull("file chooser shown", dialog);
        TestApp.onEdt(() -> TestApp.components(dialog, JFileChooser.class).get(0).cancelSelection());
        // An empty task on the event thread lets the events queued by the cancel run before the
        // main frame is checked.
        TestApp.onEdt(() -> null);
        assertTrue("the program runs on", app.getMainFrame().isShowing());
    }
}
