/*
 * Tests pan-sharpening through its band dialog, the IHS transform on its own, and the single-tile
 * operator command. Each test builds small synthetic products, fills the dialog through
 * panSharpen, then either polls the product manager for the result named after the first product
 * plus "_psp" or reads the message the command shows. All tests share one running application,
 * started once, so each test gives its products names of its own.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.Raster;
import java.util.List;
import java.util.function.IntBinaryOperator;

import javax.media.jai.PlanarImage;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.esa.beam.framework.datamodel.Product;
import org.esa.leoworks.nest.operator.RGB2IHS;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pan-sharpening and the commands that run operators through their dialogs.
 */
public class OperatorDialogsTest {

    /**
     * Shared by every test and started once before any of them.
     */
    private static LDatApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
    }

    /**
     * Band i gets the values of values[i] at each (x, y), so values needs at least as many entries
     * as bands. The product is returned as TestApp.add hands it back.
     */
    private static Product addProduct(String name, int width, int height, String[] bands, IntBinaryOperator[] values)
            throws Exception {
        Product product = new Product(name, "test", width, height);
        for (int i = 0; i < bands.length; i++) {
            TestApp.addBand(product, bands[i], values[i]);
        }
        return TestApp.add(product);
    }

    /** Runs the pan-sharpening command, picks the four "product:band" items and presses OK. */
    private static void panSharpen(String... items) throws Exception {
        // Started without waiting, so that the test thread can then find the dialog by its title
        // and fill it in.
        TestApp.runLater("panSharpening");
        JDialog dialog = TestApp.dialog("Select files / bands");
        TestApp.onEdt(() -> {
            List<JComboBox> boxes = TestApp.components(dialog, JComboBox.class);
            // Items go to the combo boxes in order. With fewer items than boxes, the remaining
            // boxes keep their selection.
            for (int box = 0; box < items.length; box++) {
                boxes.get(box).setSelectedItem(items[box]);
            }
            TestApp.button(dialog, "OK").doClick();
        });
    }

    @Test
    public void panSharpeningReplacesTheIntensityWithThePanBand() throws Exception {
        // At pan pixel (20, 40) the colour pixel is (10, 20), giving r 70, g 60 and b 30 with
        // intensity 160 / 3. The pan value there is 1.5 × 160 / 3 = 80, so the expected colour is
        // 70, 60 and 30 scaled by 1.5: 105, 90 and 45.
        addProduct("colour", 40, 30, new String[]{"r", "g", "b"},
                new IntBinaryOperator[]{(x, y) -> 60 + x, (x, y) -> 40 + y, (x, y) -> 30});
        // Twice the resolution, 1.5 times as bright as the colour bands' intensity.
        addProduct("pan", 80, 60, new String[]{"p"},
                new IntBinaryOperator[]{(x, y) -> Math.round(1.5f * (60 + x / 2 + 40 + y / 2 + 30) / 3)});
        panSharpen("colour:r", "colour:g", "colour:b", "pan:p");
        Product result = TestApp.waitFor(() -> app.getProductManager().getProduct("colour_psp"));
        assertNotNull("colour_psp added", result);
        // The result takes the pan band's width of 80, not the colour bands' 40.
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
        // The "pan" band here is half as wide as the colour bands instead of twice, which the
        // command must refuse.
        addProduct("wide", 40, 30, new String[]{"r", "g", "b"},
                new IntBinaryOperator[]{(x, y) -> 10, (x, y) -> 20, (x, y) -> 30});
        addProduct("narrow", 20, 30, new String[]{"p"}, new IntBinaryOperator[]{(x, y) -> 50});
        panSharpen("wide:r", "wide:g", "wide:b", "narrow:p");
        assertTrue(TestApp.closeMessage("").startsWith("Wrong channel configuration"));
        // Gives any background run time to add a product, so that the null check below means none
        // was made.
        Thread.sleep(500);
        assertNull(app.getProductManager().getProduct("wide_psp"));
    }

    @Test
    public void ihsRoundTripGivesTheColoursBack() {
        PlanarImage red = PlanarImage.wrapRenderedImage(TestApp.image(32, 16, (x, y) -> 8 * x));
        PlanarImage green = PlanarImage.wrapRenderedImage(TestApp.image(32, 16, (x, y) -> 255 - 8 * x));
        PlanarImage blue = PlanarImage.wrapRenderedImage(TestApp.image(32, 16, (x, y) -> 16 * y));
        // The intensity is (r + g + b) / 3 = (8x + 255 − 8x + 16y) / 3 = (255 + 16y) / 3. Swapping
        // in the colours' own intensity must therefore return the colours, within 3 for rounding.
        PlanarImage intensity = PlanarImage.wrapRenderedImage(TestApp.image(32, 16, (x, y) -> Math.round((255 + 16 * y) / 3f)));
        Raster result = new RGB2IHS(red, green, blue, intensity).getFinalImage().getData();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 32; x++) {
                assertEquals(8 * x, result.getSample(x, y, 0), 3);
                assertEquals(255 - 8 * x, result.getSample(x, y, 1), 3);
                assertEquals(16 * y, result.getSample(x, y, 2), 3);
            }
        }
    }

    @Test
    public void singleTileOperatorDialogReportsTheUnknownOperator() throws Exception {
        // No operator named "nestOP1" is expected to be registered, so the command is expected to
        // report that instead of opening its dialog.
        TestApp.runLater("singleTileOp");
        String message = TestApp.closeMessage("");
        assertTrue(message, message.contains("nestOP1") && message.contains("registered"));
    }
}
