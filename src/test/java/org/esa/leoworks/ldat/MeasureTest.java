package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import com.bc.ceres.glayer.swing.LayerCanvas;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.leoworks.toolviews.measure.MeasureToolView;
import org.geotools.referencing.CRS;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Measuring on a view: the measure command's tool takes clicked pixels and reports lengths and
 * areas, geodesic on a geo-coded product, from the typed pixel size otherwise.
 */
public class MeasureTest {

    private static LDatApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
    }

    /**
     * A 200 x 120 product, in UTM zone 33 with 30 m pixels when geocoded, shown in a view with the
     * measure tool open.
     */
    private static JInternalFrame showWithMeasureTool(String name, boolean geocoded) throws Exception {
        Product product = new Product(name, "test", 200, 120);
        Band band = new Band("b1", ProductData.TYPE_UINT8, 200, 120);
        product.addBand(band);
        if (geocoded) {
            product.setGeoCoding(new CrsGeoCoding(CRS.decode("EPSG:32633", true), new Rectangle(200, 120),
                    new AffineTransform(30, 0, 0, -30, 500000, 5000000)));
        }
        TestApp.onEdt(() -> {
            app.addProduct(product);
            app.setSelectedProductNode(band);
            app.getCommandManager().getExecCommand("showImageView").execute(null);
            return null;
        });
        JInternalFrame frame = TestApp.waitFor(() -> {
            JInternalFrame[] frames = app.findInternalFrames(band);
            return frames.length > 0 && frames[0].getContentPane().getWidth() > 0 ? frames[0] : null;
        });
        assertNotNull(frame);
        TestApp.onEdt(() -> {
            app.getCommandManager().getExecCommand("measure").execute(null);
            return null;
        });
        return frame;
    }

    private static Container control() {
        return (Container) app.getPage().getToolView(MeasureToolView.ID).getControl();
    }

    private static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /** Chooses path or area, the unit by its index, and types the pixel size unless null. */
    private static void set(final String mode, final int unit, final String pixelX, final String pixelY)
            throws Exception {
        TestApp.onEdt(() -> {
            for (JRadioButton button : find(control(), JRadioButton.class)) {
                if (button.getText().equals(mode)) {
                    button.setSelected(true);
                }
            }
            List<JTextField> fields = find(control(), JTextField.class);
            if (pixelX != null) {
                fields.get(fields.size() - 2).setText(pixelX);
                fields.get(fields.size() - 1).setText(pixelY);
            }
            find(control(), JComboBox.class).get(0).setSelectedIndex(unit);
            return null;
        });
    }

    /** Moves the mouse to the centre of each pixel (column, row) of the view and clicks there. */
    private static void click(JInternalFrame frame, final int... columnRows) throws Exception {
        final ProductSceneView view = (ProductSceneView) frame.getContentPane();
        final LayerCanvas canvas = view.getLayerCanvas();
        for (int i = 0; i < columnRows.length; i += 2) {
            final Point2D p = view.getViewport().getModelToViewTransform().transform(
                    new Point2D.Double(columnRows[i] + 0.5, columnRows[i + 1] + 0.5), null);
            TestApp.onEdt(() -> {
                int x = (int) Math.round(p.getX());
                int y = (int) Math.round(p.getY());
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
                return null;
            });
        }
    }

    /** The first number after the label in the tool's texts. */
    private static double figure(String label) throws Exception {
        StringBuilder texts = new StringBuilder();
        for (JTextArea area : TestApp.onEdt(() -> find(control(), JTextArea.class))) {
            texts.append(area.getText()).append('\n');
        }
        Matcher m = Pattern.compile(Pattern.quote(label) + "\\s*([0-9.]+)").matcher(texts);
        assertTrue(label + " in " + texts, m.find());
        return Double.parseDouble(m.group(1));
    }

    private static void close(JInternalFrame frame) throws Exception {
        TestApp.onEdt(() -> {
            frame.dispose();
            return null;
        });
    }

    @Test
    public void pathAlongARowOfAGeocodedProductIsItsLengthOnTheEllipsoid() throws Exception {
        JInternalFrame frame = showWithMeasureTool("utm", true);
        set("Path", 0, null, null);
        click(frame, 20, 60, 120, 60);
        assertEquals(100.0, figure("Total lenght:"), 1e-9);
        // 100 pixels of 30 m of UTM grid, stretched by 1 / 0.9996 near the central meridian
        assertEquals(3000.0 / 0.9996, figure("- in metres:"), 0.5);
        set("Path", 2, null, null);
        assertEquals(3.0, figure("- in kilometres:"), 1e-9);
        close(frame);
    }

    @Test
    public void pathWithoutGeocodingUsesTheTypedPixelSizeAndUnit() throws Exception {
        JInternalFrame frame = showWithMeasureTool("plain", false);
        set("Path", 1, "10", "20");
        click(frame, 50, 30, 149, 30, 149, 89);
        // 99 pixels of 10 m and 59 pixels of 20 m: 990 m and 1180 m, in feet
        assertEquals(990 * 3.28084, figure("- in feet:"), 0.1);
        assertEquals(2170 * 3.28084, figure("pixels\n("), 0.1);
        close(frame);
    }

    @Test
    public void areaOfARectangleInTheChosenUnit() throws Exception {
        JInternalFrame plain = showWithMeasureTool("plainArea", false);
        set("Area", 2, "10", "20");
        click(plain, 20, 20, 120, 20, 120, 80, 20, 80);
        assertEquals(6000.0, figure("Area:"), 1e-9);
        // 6000 pixels of 10 m x 20 m are 1.2 square kilometres
        assertEquals(1.2, figure("sq pixels\n("), 1e-9);
        close(plain);

        JInternalFrame utm = showWithMeasureTool("utmArea", true);
        set("Area", 0, null, null);
        click(utm, 20, 20, 120, 20, 120, 80, 20, 80);
        assertEquals(6000 * 900 / (0.9996 * 0.9996), figure("Area:"), 6000 * 900 * 1e-4);
        close(utm);
    }
}
