package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import com.bc.ceres.glayer.swing.LayerCanvas;

import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.leoworks.toolviews.measure.MeasureToolView;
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
    private static ProductSceneView showWithMeasureTool(String name, boolean geocoded) throws Exception {
        ProductSceneView view = TestApp.showView(TestApp.product(name, 200, 120, geocoded));
        TestApp.run("measure");
        return view;
    }

    private static Container control() {
        return (Container) app.getPage().getToolView(MeasureToolView.ID).getControl();
    }

    /** Chooses path or area, the unit by its index, and types the pixel size unless null. */
    private static void set(final String mode, final int unit, final String pixelX, final String pixelY)
            throws Exception {
        TestApp.onEdt(() -> {
            for (JRadioButton button : TestApp.components(control(), JRadioButton.class)) {
                if (button.getText().equals(mode)) {
                    button.setSelected(true);
                }
            }
            List<JTextField> fields = TestApp.components(control(), JTextField.class);
            if (pixelX != null) {
                fields.get(fields.size() - 2).setText(pixelX);
                fields.get(fields.size() - 1).setText(pixelY);
            }
            TestApp.components(control(), JComboBox.class).get(0).setSelectedIndex(unit);
            return null;
        });
    }

    /** Moves the mouse to the centre of each pixel (column, row) of the view and clicks there. */
    private static void click(ProductSceneView view, final int... columnRows) throws Exception {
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
        StringBuilder texts = TestApp.onEdt(() -> {
            StringBuilder read = new StringBuilder();
            for (JTextArea area : TestApp.components(control(), JTextArea.class)) {
                read.append(area.getText()).append('\n');
            }
            return read;
        });
        Matcher m = Pattern.compile(Pattern.quote(label) + "\\s*([0-9.]+)").matcher(texts);
        assertTrue(label + " in " + texts, m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void pathAlongARowOfAGeocodedProductIsItsLengthOnTheEllipsoid() throws Exception {
        ProductSceneView view = showWithMeasureTool("utm", true);
        set("Path", 0, null, null);
        click(view, 20, 60, 120, 60);
        assertEquals(100.0, figure("Total lenght:"), 1e-9);
        // 100 pixels of 30 m of UTM grid, stretched by 1 / 0.9996 near the central meridian
        assertEquals(3000.0 / 0.9996, figure("- in metres:"), 0.5);
        set("Path", 2, null, null);
        assertEquals(3.0, figure("- in kilometres:"), 1e-9);
        TestApp.close(view);
    }

    @Test
    public void pathWithoutGeocodingUsesTheTypedPixelSizeAndUnit() throws Exception {
        ProductSceneView view = showWithMeasureTool("plain", false);
        set("Path", 1, "10", "20");
        click(view, 50, 30, 149, 30, 149, 89);
        // 99 pixels of 10 m and 59 pixels of 20 m: 990 m and 1180 m, in feet
        assertEquals(990 * 3.28084, figure("- in feet:"), 0.1);
        assertEquals(2170 * 3.28084, figure("pixels\n("), 0.1);
        TestApp.close(view);
    }

    @Test
    public void areaOfARectangleInTheChosenUnit() throws Exception {
        ProductSceneView plain = showWithMeasureTool("plainArea", false);
        set("Area", 2, "10", "20");
        click(plain, 20, 20, 120, 20, 120, 80, 20, 80);
        assertEquals(6000.0, figure("Area:"), 1e-9);
        // 6000 pixels of 10 m x 20 m are 1.2 square kilometres
        assertEquals(1.2, figure("sq pixels\n("), 1e-9);
        TestApp.close(plain);

        ProductSceneView utm = showWithMeasureTool("utmArea", true);
        set("Area", 0, null, null);
        click(utm, 20, 20, 120, 20, 120, 80, 20, 80);
        assertEquals(6000 * 900 / (0.9996 * 0.9996), figure("Area:"), 6000 * 900 * 1e-4);
        TestApp.close(utm);
    }
}
