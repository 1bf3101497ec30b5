package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

import javax.media.jai.PlanarImage;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.leoworks.nest.operator.RGB2IHS;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pan-sharpening and the commands that run operators through their dialogs.
 */
public class OperatorDialogsTest {

    private static LDatApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
    }

    /** Waits for a shown message box, closes it and returns its message. */
    static String closeMessage() throws Exception {
        JOptionPane pane = TestApp.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    JOptionPane found = findOptionPane((JDialog) window);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        });
        assertNotNull("message shown", pane);
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        return String.valueOf(pane.getMessage());
    }

    private static BufferedImage image(int width, int height, IntBinaryOperator value) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.getRaster().setSample(x, y, 0, value.applyAsInt(x, y));
            }
        }
        return image;
    }

    private static Product addProduct(String name, int width, int height, String[] bands, IntBinaryOperator[] values)
            throws Exception {
        Product product = new Product(name, "test", width, height);
        for (int i = 0; i < bands.length; i++) {
            Band band = new Band(bands[i], ProductData.TYPE_UINT8, width, height);
            band.setSourceImage(image(width, height, values[i]));
            product.addBand(band);
        }
        TestApp.onEdt(() -> {
            app.addProduct(product);
            return null;
        });
        return product;
    }

    /** Runs the pan-sharpening command, picks the four "product:band" items and presses OK. */
    private static void panSharpen(String... items) throws Exception {
        SwingUtilities.invokeLater(() -> app.getCommandManager().getExecCommand("panSharpening").execute(null));
        JDialog dialog = TestApp.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getTitle().contains("Select files / bands")) {
                    return (JDialog) window;
                }
            }
            return null;
        });
        assertNotNull("band dialog shown", dialog);
        List<Component> components = new ArrayList<Component>();
        collect(dialog.getContentPane(), components);
        TestApp.onEdt(() -> {
            int box = 0;
            for (Component c : components) {
                if (c instanceof JComboBox) {
                    ((JComboBox<?>) c).setSelectedItem(items[box++]);
                }
            }
            for (Component c : components) {
                if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())) {
                    ((AbstractButton) c).doClick();
                }
            }
            return null;
        });
    }

    private static void collect(Container container, List<Component> components) {
        for (Component child : container.getComponents()) {
            components.add(child);
            if (child instanceof Container) {
                collect((Container) child, components);
            }
        }
    }

    @Test
    public void panSharpeningReplacesTheIntensityWithThePanBand() throws Exception {
        addProduct("colour", 40, 30, new String[]{"r", "g", "b"},
                new IntBinaryOperator[]{(x, y) -> 60 + x, (x, y) -> 40 + y, (x, y) -> 30});
        // Twice the resolution, 1.5 times as bright as the colour bands' intensity.
        addProduct("pan", 80, 60, new String[]{"p"},
                new IntBinaryOperator[]{(x, y) -> Math.round(1.5f * (60 + x / 2 + 40 + y / 2 + 30) / 3)});
        panSharpen("colour:r", "colour:g", "colour:b", "pan:p");
        Product result = TestApp.waitFor(() -> app.getProductManager().getProduct("colour_psp"));
        assertNotNull("colour_psp added", result);
        assertEquals(80, result.getSceneRasterWidth());
        assertEquals(3, result.getNumBands());
        double[] rgb = new double[3];
        for (int i = 0; i < 3; i++) {
            rgb[i] = result.getBandAt(i).getPixelDouble(20, 40);
        }
        // The colour (60 + 10, 40 + 20, 30) keeps its ratios and gets 1.5 times brighter.
        assertEquals(105, rgb[0], 2);
        assertEquals(90, rgb[1], 2);
        assertEquals(45, rgb[2], 2);
    }

    @Test
    public void panSharpeningStopsOnAWrongChannelConfiguration() throws Exception {
        addProduct("wide", 40, 30, new String[]{"r", "g", "b"},
                new IntBinaryOperator[]{(x, y) -> 10, (x, y) -> 20, (x, y) -> 30});
        addProduct("narrow", 20, 30, new String[]{"p"}, new IntBinaryOperator[]{(x, y) -> 50});
        panSharpen("wide:r", "wide:g", "wide:b", "narrow:p");
        assertTrue(closeMessage().startsWith("Wrong channel configuration"));
        Thread.sleep(500);
        assertNull(app.getProductManager().getProduct("wide_psp"));
    }

    @Test
    public void ihsRoundTripGivesTheColoursBack() {
        PlanarImage red = PlanarImage.wrapRenderedImage(image(32, 16, (x, y) -> 8 * x));
        PlanarImage green = PlanarImage.wrapRenderedImage(image(32, 16, (x, y) -> 255 - 8 * x));
        PlanarImage blue = PlanarImage.wrapRenderedImage(image(32, 16, (x, y) -> 16 * y));
        PlanarImage intensity = PlanarImage.wrapRenderedImage(image(32, 16, (x, y) -> Math.round((255 + 16 * y) / 3f)));
        Raster result = new RGB2IHS(red, green, blue, intensity).getFinalImage().getData();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 32; x++) {
                assertEquals(8 * x, result.getSample(x, y, 0), 3);
                assertEquals(255 - 8 * x, result.getSample(x, y, 1), 3);
                assertEquals(16 * y, result.getSample(x, y, 2), 3);
            }
        }
    }

    private static JOptionPane findOptionPane(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JOptionPane) {
                return (JOptionPane) child;
            }
            if (child instanceof Container && findOptionPane((Container) child) != null) {
                return findOptionPane((Container) child);
            }
        }
        return null;
    }

    @Test
    public void singleTileOperatorDialogReportsTheUnknownOperator() throws Exception {
        SwingUtilities.invokeLater(() -> app.getCommandManager().getExecCommand("singleTileOp").execute(null));
        String message = closeMessage();
        assertTrue(message, message.contains("nestOP1") && message.contains("registered"));
    }
}
