/*
 * Drives the calibration tool view and the rectification commands of one running application,
 * which all tests share through the static app. Each test builds a small product whose band holds
 * x + 2·y at pixel (x, y), so every GCP's raw value follows from its pixel. GCPs are added as
 * placemarks or placed by clicking with the calibration tool. New values are typed into column 4
 * of the table, and Calibrate fills column 5 with residuals. Swing work goes through
 * TestApp.onEdt, while actions that open a modal dialog are queued with invokeLater so the test
 * thread stays free to answer the dialog.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.bc.ceres.glayer.swing.LayerCanvas;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.GcpDescriptor;
import org.esa.beam.framework.datamodel.Mask;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.toolviews.placemark.gcp.GcpManagerToolView;
import org.esa.leoworks.toolviews.placemark.gcp.CalibrateToolView;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calibration with GCPs (Tools → Calibrate, the calibration point tool) and the rectification
 * commands, which open the GCP manager.
 */
public class CalibrationTest {

    /**
     * Started once in startProgram and reused by every test, so each test closes the views it
     * opens.
     */
    private static LDatApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
    }

    /** A 100 x 80 product whose band holds x + 2·y at pixel (x, y), shown in a view. */
    private static ProductSceneView show(String name) throws Exception {
        // The band's source image is filled directly, so a pixel's raw value is its computed sum:
        // pixel (30, 20) holds 30 + 40 = 70, the value the first test expects.
        Product product = new Product(name, "test", 100, 80);
        Band band = new Band("dn", ProductData.TYPE_UINT8, 100, 80);
        BufferedImage image = RasterDataNode.createCompatibleImage(ProductData.TYPE_UINT8, 100, 80);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 100; x++) {
                image.getRaster().setSample(x, y, 0, x + 2 * y);
            }
        }
        band.setSourceImage(image);
        product.addBand(band);
        return TestApp.showView(product);
    }

    /** Opens the calibration tool view by its command and returns its control. */
    private static Container calibration() throws Exception {
        // Executing the command and looking up the tool view both touch Swing state, so they run
        // together on the EDT; the returned control is what the other helpers search for the
        // table, combo box and buttons.
        return TestApp.onEdt(() -> {
            app.getCommandManager().getExecCommand("calibrate").execute(null);
            return (Container) app.getPage().getToolView(CalibrateToolView.ID).getControl();
        });
    }

    /** Adds GCPs at the pixels and types their new values into the table; 0 is left unset. */
    private static JTable gcps(Container control, Product product, int[][] pixels, float[] newValues) throws Exception {
        return TestApp.onEdt(() -> {
            for (int[] p : pixels) {
                // Names carry the pixel, so several GCPs in one product stay distinct; the +0.5
                // puts each at its pixel centre, so its raw value is that of pixel p.
                String name = "gcp_" + p[0] + "_" + p[1];
                GcpDescriptor.INSTANCE.getPlacemarkGroup(product).add(
                        new Placemark(name, name, new PixelPos(p[0] + 0.5f, p[1] + 0.5f), GcpDescriptor.INSTANCE));
            }
            JTable table = TestApp.components(control, JTable.class).get(0);
            // Row i is taken to be the i-th pixel given, so callers list pixels in row order; an
            // empty string marks a GCP without a new value, which the linear test shows
            // calibration leaves out of the fit.
            for (int row = 0; row < newValues.length; row++) {
                table.setValueAt(newValues[row] != 0 ? String.valueOf(newValues[row]) : "", row, 4);
            }
            return table;
        });
    }

    /** Chooses the algorithm (0 linear, 1 quadratic, 2 cubic) and presses Calibrate. */
    private static void calibrate(Container control, int algorithm) throws Exception {
        TestApp.onEdt(() -> {
            TestApp.components(control, JComboBox.class).get(0).setSelectedIndex(algorithm);
            TestApp.button(control, "Calibrate").doClick();
            return null;
        });
    }

    /**
     * A cell holding no number, such as the residual of a GCP without a new value, reads as 0, so
     * an unset row passes the zero-residual checks.
     */
    private static double delta(JTable table, int row) {
        Object value = table.getValueAt(row, 5);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    @Test
    public void placingAGcpWithTheCalibrationToolAddsARowWithThatPixelsRawValue() throws Exception {
        ProductSceneView view = show("placed");
        Container control = calibration();
        LayerCanvas canvas = view.getLayerCanvas();
        // The GCP must land on pixel (30, 20), so that pixel's centre is mapped from model to view
        // coordinates and rounded to whole view pixels when the events are sent.
        Point2D p = view.getViewport().getModelToViewTransform().transform(new Point2D.Double(30.5, 20.5), null);
        TestApp.onEdt(() -> {
            app.getCommandManager().getCommand("calibTool").actionPerformed(null);
            return null;
        });
        // Queued rather than run through onEdt because placing the GCP opens the modal Placemark
        // dialog, which would block a waiting EDT call; the test thread then presses its OK.
        SwingUtilities.invokeLater(() -> {
            int x = (int) Math.round(p.getX());
            int y = (int) Math.round(p.getY());
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
        TestApp.click(TestApp.dialog("Placemark"), "OK");
        JTable table = TestApp.waitFor(() -> {
            JTable t = TestApp.components(control, JTable.class).get(0);
            return t.getRowCount() == 1 ? t : null;
        });
        assertNotNull("one row", table);
        // Column 3 holds the raw value, 30 + 2·20 = 70; column 1 holds the X, within half a pixel
        // of the centre.
        assertEquals(30 + 2 * 20, ((Number) table.getValueAt(0, 3)).doubleValue(), 0);
        assertEquals(30.5, ((Number) table.getValueAt(0, 1)).doubleValue(), 0.5);
        // a typed X moves the GCP: the raw value is then that of pixel (40, 20)
        TestApp.onEdt(() -> {
            table.setValueAt("40.5", 0, 1);
            return null;
        });
        assertEquals(40 + 2 * 20, ((Number) table.getValueAt(0, 3)).doubleValue(), 0);
        TestApp.close(view);
    }

    @Test
    public void linearCalibrationGivesTheResidualsOfTheLeastSquaresLine() throws Exception {
        ProductSceneView view = show("linear");
        Container control = calibration();
        // raw values 10, 20, 30 (pixels on row 0) with new values on a line, and 40 still unset
        JTable table = gcps(control, view.getProduct(), new int[][]{{10, 0}, {20, 0}, {30, 0}, {40, 0}},
                new float[]{5, 7, 9, 0});
        // Algorithm 0 is linear: the three set values lie on new = 3 + 0.2·raw, so every residual
        // is 0, and the unset fourth row also reads 0 through delta.
        calibrate(control, 0);
        for (int row = 0; row < 4; row++) {
            assertEquals("on the line: row " + row, 0, delta(table, row), 1e-4);
        }
        // the fourth typed off the line, 12 instead of 11: the line becomes 2.5 + 0.23·raw,
        // fitting 4.8, 7.1, 9.4, 11.7
        TestApp.onEdt(() -> {
            table.setValueAt("12", 3, 4);
            return null;
        });
        calibrate(control, 0);
        // Each residual is new minus fit: 5 − 4.8 = 0.2, 7 − 7.1 = −0.1, 9 − 9.4 = −0.4, 12 − 11.7
        // = 0.3. The line comes from mean raw 25, mean new 8.25 and slope 115 / 500 = 0.23.
        double[] residuals = {0.2, -0.1, -0.4, 0.3};
        for (int row = 0; row < 4; row++) {
            assertEquals("row " + row, residuals[row], delta(table, row), 1e-4);
        }
        // the calibrated band holds the line at every pixel: pixel (10, 5) has raw value 20
        TestApp.onEdt(() -> {
            TestApp.button(control, "Create calibrated band").doClick();
            return null;
        });
        // The calibrated band takes the source band's name with _calib appended.
        Band calibrated = view.getProduct().getBand("dn_calib");
        assertNotNull(calibrated);
        assertEquals(2.5 + 0.23 * 20, calibrated.getPixelDouble(10, 5), 1e-4);
        TestApp.close(view);
    }

    @Test
    public void quadraticCalibrationFitsACurveAndTooFewGcpsAreRefused() throws Exception {
        ProductSceneView view = show("quadratic");
        Container control = calibration();
        // new = raw², exactly: a quadratic leaves no residuals where a line leaves some
        JTable table = gcps(control, view.getProduct(), new int[][]{{1, 0}, {2, 0}, {3, 0}, {4, 0}},
                new float[]{1, 4, 9, 16});
        // The best line through raw 1 to 4 is −5 + 5·raw, which misses the first GCP by 1, well
        // above 0.5.
        calibrate(control, 0);
        assertTrue(Math.abs(delta(table, 0)) > 0.5);
        calibrate(control, 1);
        for (int row = 0; row < 4; row++) {
            assertEquals(0, delta(table, row), 1e-3);
        }
        // a cubic needs four GCPs at four raw values; two of them unset leave two
        TestApp.onEdt(() -> {
            table.setValueAt("", 0, 4);
            table.setValueAt("", 1, 4);
            return null;
        });
        // Queued because the refusal appears as a modal dialog titled Calibrate, which closeDialog
        // then dismisses from the test thread.
        SwingUtilities.invokeLater(() -> {
            TestApp.components(control, JComboBox.class).get(0).setSelectedIndex(2);
            TestApp.button(control, "Calibrate").doClick();
        });
        TestApp.closeDialog("Calibrate");
        TestApp.close(view);
    }

    @Test
    public void rectificationCommandsOpenTheGcpManagerOfTheProduct() throws Exception {
        ProductSceneView view = show("rectify");
        TestApp.onEdt(() -> {
            // One GCP at pixel centre (5.5, 6.5): each command should show it as the single row of
            // the GCP manager, with its X in column 0.
            GcpDescriptor.INSTANCE.getPlacemarkGroup(view.getProduct()).add(
                    new Placemark("g1", "g1", new PixelPos(5.5f, 6.5f), GcpDescriptor.INSTANCE));
            return null;
        });
        for (String id : new String[]{"imageRectify", "registrationI2M"}) {
            JTable table = TestApp.onEdt(() -> {
                app.getCommandManager().getExecCommand(id).execute(null);
                return TestApp.components((Container) app.getPage().getToolView(GcpManagerToolView.ID).getControl(), JTable.class).get(0);
            });
            assertEquals(id, 1, table.getRowCount());
            assertEquals(id, 5.5, ((Number) table.getValueAt(0, 0)).doubleValue(), 1e-6);
        }
        // image to image needs a second view
        boolean oneView = TestApp.onEdt(() -> {
            // The state is refreshed before it is read, so the flag follows the views open at that
            // moment.
            app.getCommandManager().getExecCommand("imageToImageRectify").updateState();
            return app.getCommandManager().getExecCommand("imageToImageRectify").isEnabled();
        });
        // The flag is compared with the view count rather than asserted false, so the check holds
        // whatever other views are open.
        assertEquals(app.getProductSceneViews().length > 1, oneView);
        ProductSceneView second = show("rectify2");
        boolean twoViews = TestApp.onEdt(() -> {
            app.getCommandManager().getExecCommand("imageToImageRectify").updateState();
            return app.getCommandManager().getExecCommand("imageToImageRectify").isEnabled();
        });
        assertTrue(twoViews);
        TestApp.close(second);
        TestApp.close(view);
    }

    /**
     * With the table of a product open, a view of a raster of it that is no band, the mask of a
     * training class, is selected, and then none: the raw column reads NaN and the other cells
     * still read.
     */
    @Test
    public void aViewOfARasterThatIsNoBandLeavesTheRawValueNaN() throws Exception {
        // The test starts with no views, so once both of its views are closed at the end none
        // remains, and the raw column can be checked with no view at all.
        TestApp.closeViews();
        ProductSceneView view = show("masked");
        Container control = calibration();
        JTable table = gcps(control, view.getProduct(), new int[][]{{10, 3}}, new float[]{5});
        // Creates the training class whose mask class_1 is used next, a raster of the product that
        // is not a band.
        TestApp.run("createTFDataNode");
        Mask mask = view.getProduct().getMaskGroup().get("class_1");
        TestApp.onEdt(() -> {
            app.setSelectedProductNode(mask);
            app.getCommandManager().getExecCommand("showImageView").execute(null);
        });
        // The cells are read only after the mask's view has become the selected view.
        assertNotNull("mask shown", TestApp.waitFor(() -> app.getSelectedProductSceneView() != null
                && app.getSelectedProductSceneView().getRaster() == mask ? mask : null));
        Object[] row = TestApp.onEdt(() -> new Object[]{table.getValueAt(0, 1), table.getValueAt(0, 3), table.getValueAt(0, 4)});
        assertEquals(10.5, ((Number) row[0]).doubleValue(), 0);
        assertTrue(Float.isNaN(((Number) row[1]).floatValue()));
        assertEquals(5, ((Number) row[2]).doubleValue(), 0);
        TestApp.close(app.getSelectedProductSceneView());
        TestApp.close(view);
        // With both views closed the raw value is NaN again; it is read on the EDT like the other
        // cells.
        assertTrue("no view", Float.isNaN(((Number) TestApp.onEdt(() -> table.getValueAt(0, 3))).floatValue()));
    }
}
