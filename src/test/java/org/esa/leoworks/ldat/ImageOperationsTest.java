/*
 * Runs the image operations as a user would and checks the products they add or change. The
 * program starts once for all tests, and the products each test adds stay in the shared product
 * manager. Each test builds a small in-memory product whose pixels follow a formula, and that
 * product becomes the selection. It then starts a command, fills its dialog through runDialog and,
 * where the command saves to disk, picks a .dim file in dir. Finally it waits for the result by
 * name and checks the size, the geo-coding and pixels it can compute by hand.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntBinaryOperator;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.geotools.referencing.CRS;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The image operations: rotate, scale, translate, invert, USGS correction, scatter plot and the
 * resize form, each run as the user runs it.
 */
public class ImageOperationsTest {

    /**
     * One program instance shared by every test; a test that needs an older product selected again
     * must select it itself.
     */
    private static LDatApp app;
    /**
     * Temporary directory that receives the .dim outputs chosen in the save dialogs.
     */
    private static File dir;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
        dir = Files.createTempDirectory("image-operations").toFile();
    }

    /** A selected product of uint8 bands of the given values. */
    private static Product addProduct(String name, String type, int width, int height, IntBinaryOperator... values)
            throws Exception {
        // Each operator becomes one band, named b1, b2 and so on in argument order, so a call with
        // no operators gives a product with no bands.
        Product product = new Product(name, type, width, height);
        for (int i = 0; i < values.length; i++) {
            TestApp.addBand(product, "b" + (i + 1), values[i]);
        }
        return TestApp.add(product);
    }

    /** Runs the command, fills its dialog's fields in order, lets fill do the rest and presses OK. */
    private static void runDialog(String commandId, String title, Consumer<Container> fill, String... fields)
            throws Exception {
        // The command is started with runLater and its dialog is then looked up by title; the
        // values, the extra filling and the OK click all run together on the event thread.
        TestApp.runLater(commandId);
        JDialog dialog = TestApp.dialog(title);
        TestApp.onEdt(() -> {
            // Values go to the text fields by position in component order, so fields[i] lands in
            // the i-th text field and extra values raise an index error.
            List<JTextField> textFields = TestApp.components(dialog, JTextField.class);
            for (int i = 0; i < fields.length; i++) {
                textFields.get(i).setText(fields[i]);
            }
            fill.accept(dialog);
            TestApp.button(dialog, "OK").doClick();
            return null;
        });
    }

    private static Product product(String name) throws InterruptedException {
        // The assertion fails, naming the product, when waitFor returns null because no product of
        // that name appeared.
        Product product = TestApp.waitFor(() -> app.getProductManager().getProduct(name));
        assertNotNull(name + " added", product);
        return product;
    }

    private static int value(Product product, int x, int y) {
        // Reads only the first band and truncates the double sample to an int.
        return (int) product.getBandAt(0).getPixelDouble(x, y);
    }

    @Test
    public void rotateWritesTheRotatedBoundsAndOpensThem() throws Exception {
        // Pixel values run from 0 at (0, 0) to 99 + 2 * 49 = 197 at (99, 49).
        addProduct("tilted", "test", 100, 50, (x, y) -> x + 2 * y);
        runDialog("imageRotate", "Rotate parameters", dialog -> { }, "90");
        TestApp.choose("", new File(dir, "rot90.dim"));
        Product quarter = product("rot90.dim");
        assertEquals(50, quarter.getSceneRasterWidth());
        assertEquals(100, quarter.getSceneRasterHeight());
        assertEquals(50, quarter.getBandAt(0).getRasterWidth());
        // Turned clockwise: the left column is the source's bottom row.
        assertEquals(98, value(quarter, 0, 0));
        // Output (dx, dy) comes from source (dy, 49 - dx); here that is source (20, 39), holding
        // 20 + 2 * 39.
        assertEquals(20 + 2 * 39, value(quarter, 10, 20));
        assertEquals(99, value(quarter, 49, 99));

        // Selects the source again so that the second rotation turns tilted rather than another
        // product.
        TestApp.onEdt(() -> {
            app.setSelectedProductNode(app.getProductManager().getProduct("tilted"));
            return null;
        });
        runDialog("imageRotate", "Rotate parameters", dialog -> { }, "120");
        TestApp.choose("", new File(dir, "rot120.dim"));
        Product turned = product("rot120.dim");
        // 100 x 50 at 120 degrees: 100 * 0.5 + 50 * 0.866 = 93.3 wide, 50 * 0.5 + 100 * 0.866 = 111.6 high.
        assertEquals(94, turned.getSceneRasterWidth());
        assertEquals(112, turned.getSceneRasterHeight());
        // The corner lies outside the turned source and holds the fill value 0.
        assertEquals(0, value(turned, 0, 0));
        // The centre stays the centre: source (50, 25) holds 100.
        assertEquals(100, value(turned, 46, 55), 4);
        // One byte per pixel for the uint8 band: the raw band file holds exactly 94 * 112 bytes.
        assertEquals(94 * 112, new File(dir, "rot120.data/b1.img").length());
    }

    @Test
    public void rotateWritesSixteenBitBandsAsSixteenBit() throws Exception {
        Product deep = new Product("deep", "test", 40, 20);
        Band band = new Band("b1", ProductData.TYPE_UINT16, 40, 20);
        // Row values are 1000 + x, so they need more than eight bits.
        BufferedImage image = Band.createCompatibleImage(ProductData.TYPE_UINT16, 40, 20);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 40; x++) {
                image.getRaster().setSample(x, y, 0, 1000 + x);
            }
        }
        band.setSourceImage(image);
        deep.addBand(band);
        TestApp.add(deep);
        runDialog("imageRotate", "Rotate parameters", dialog -> { }, "90");
        TestApp.choose("", new File(dir, "deep90.dim"));
        // Waits for the opened result before reading the file back; the read then checks the
        // stored data type, not only the opened product.
        product("deep90.dim");
        Product written = ProductIO.readProduct(new File(dir, "deep90.dim"));
        assertEquals(ProductData.TYPE_UINT16, written.getBandAt(0).getDataType());
        // The rotated image is 20 wide and 40 high; (5, 30) maps to source (30, 19 - 5) = (30,
        // 14), which holds 1000 + 30.
        assertEquals(1030, value(written, 5, 30));
    }

    @Test
    public void scaleAddsTheScaledProduct() throws Exception {
        addProduct("small", "test", 40, 30, (x, y) -> 3 * x + y);
        // 200 percent in both directions; the result name carries the factor as 2.00.
        runDialog("imageScale", "Scale parameters", dialog -> { }, "200", "200");
        Product scaled = product("small_scaled2.00");
        assertEquals(80, scaled.getSceneRasterWidth());
        assertEquals(60, scaled.getSceneRasterHeight());
        // Each source pixel fills a 2 x 2 block: both (14, 10) and (15, 11) come from source (7,
        // 5), which holds 3 * 7 + 5.
        assertEquals(3 * 7 + 5, value(scaled, 14, 10));
        assertEquals(3 * 7 + 5, value(scaled, 15, 11));
    }

    @Test
    public void scaleDividesThePixelSizeOfTheGeoCodingByTheFactor() throws Exception {
        Product source = addProduct("mapped", "test", 40, 30, (x, y) -> x);
        // The geo-coding is set after the product was added, on the same object the scale command
        // reads.
        source.setGeoCoding(TestApp.utm(40, 30));
        runDialog("imageScale", "Scale parameters", dialog -> { }, "200", "200");
        // The origin stays put while the pixel size shrinks; both checks fit a 30 m source pixel,
        // since 30 / 2 = 15 and 30 / 0.3 = 100.
        assertEquals(new AffineTransform(15, 0, 0, -15, 500000, 5000000),
                ((CrsGeoCoding) product("mapped_scaled2.00").getGeoCoding()).getImageToMapTransform());
        TestApp.onEdt(() -> {
            app.setSelectedProductNode(source);
            return null;
        });
        runDialog("imageScale", "Scale parameters", dialog -> { }, "30", "30");
        AffineTransform coarse = ((CrsGeoCoding) product("mapped_scaled0.30").getGeoCoding()).getImageToMapTransform();
        assertEquals(100, coarse.getScaleX(), 1e-4);
        assertEquals(-100, coarse.getScaleY(), 1e-4);
    }

    @Test
    public void translateShiftsTheBandsUnderTheSourceGeoCoding() throws Exception {
        Product source = addProduct("shifted", "test", 60, 40, (x, y) -> 100 + x - y);
        AffineTransform imageToMap = new AffineTransform(30, 0, 0, -30, 500000, 5000000);
        source.setGeoCoding(new CrsGeoCoding(CRS.decode("EPSG:32633", true), new Rectangle(60, 40), imageToMap));
        runDialog("imageTranslate", "Translate parameters",
                dialog -> TestApp.components(dialog, javax.swing.JCheckBox.class).get(0).setSelected(true), "10", "5");
        TestApp.choose("", new File(dir, "shifted.dim"));
        Product shifted = product("shifted.dim");
        assertEquals(60, shifted.getSceneRasterWidth());
        // Columns left of 10 and rows above 5 receive no source pixel and stay 0.
        assertEquals(0, value(shifted, 9, 20));
        assertEquals(0, value(shifted, 20, 4));
        // (13, 12) comes from source (3, 7), so it holds 100 + 3 - 7.
        assertEquals(100 + 3 - 7, value(shifted, 13, 12));
        // The bands move, but the geo-coding stays exactly that of the source.
        assertEquals(imageToMap, ((CrsGeoCoding) shifted.getGeoCoding()).getImageToModelTransform());
    }

    @Test
    public void invertAddsTheInvertedValues() throws Exception {
        addProduct("plain", "test", 3, 2, (x, y) -> new int[]{0, 10, 255, 7, 128, 200}[3 * y + x]);
        // Invert opens no dialog, so a plain run is enough.
        TestApp.run("imageInvert");
        Product inverted = product("plain_invert");
        // Each value v becomes 255 - v: 0 gives 255, 10 gives 245, 255 gives 0, and 128 at (1, 1)
        // gives 127.
        assertEquals(255, value(inverted, 0, 0));
        assertEquals(245, value(inverted, 1, 0));
        assertEquals(0, value(inverted, 2, 0));
        assertEquals(127, value(inverted, 1, 1));
    }

    @Test
    public void usgsCorrectionFlipsTheVerticalPixelSize() throws Exception {
        Product product = addProduct("usgs", "test", 20, 10, (x, y) -> x);
        assertFalse("enabled without a geo-coding", app.getCommandManager().getCommand("applyUSGSDataCorrection").isEnabled());
        product.setGeoCoding(TestApp.utm(20, 10));
        // Started with runLater because the command ends in a message box, which closeMessage
        // closes and whose text it returns.
        TestApp.runLater("applyUSGSDataCorrection");
        assertEquals("Correction successfully applied", TestApp.closeMessage(""));
        AffineTransform corrected = ((CrsGeoCoding) product.getGeoCoding()).getImageToModelTransform();
        // The product's own geo-coding is changed in place; the vertical pixel size flips from the
        // utm helper's -30 (as the scale test shows) to +30.
        assertEquals(new AffineTransform(30, 0, 0, 30, 500000, 5000000), corrected);
    }

    @Test
    public void scatterPlotCountsThePairsOfValues() throws Exception {
        // Four columns by two rows give three pixels each of the pairs (10, 20) and (10, 0), and
        // one pixel each of (255, 20) and (255, 0).
        addProduct("pairs", "test", 4, 2, (x, y) -> x < 3 ? 10 : 255, (x, y) -> y == 0 ? 20 : 0);
        runDialog("displayScatterPlot", "Select files / bands",
                dialog -> TestApp.components(dialog, JComboBox.class).get(1).setSelectedItem("b2"));
        Product plot = product("b1_b2");
        Band counts = plot.getBand("scatterplot");
        // One column per possible uint8 value, 0 to 255.
        assertEquals(256, counts.getRasterWidth());
        // x 10 falls into column 10; y 20 into row 255 - 20, y 0 into the bottom row.
        assertEquals(3, (int) counts.getPixelDouble(10, 235));
        assertEquals(3, (int) counts.getPixelDouble(10, 255));
        // Column 255 is the b1 value 255; row 235 is the b2 value 20.
        assertEquals(1, (int) counts.getPixelDouble(255, 235));
        assertEquals(0, (int) counts.getPixelDouble(100, 100));
        assertNotNull("shown with the palette", counts.getImageInfo());
        assertNotNull("view opened", TestApp.waitFor(() -> app.findInternalFrame(counts)));
    }

    @Test
    public void resizeFormResizesTheChosenProduct() throws Exception {
        Product source = addProduct("toresize", "test", 100, 50, (x, y) -> x + y);
        File file = new File(dir, "toresize.dim");
        // Written to disk first, because the resize command works on a file chosen in its file
        // dialog.
        ProductIO.writeProduct(source, file, ProductIO.DIMAP_FORMAT_NAME, com.bc.ceres.core.ProgressMonitor.NULL);
        TestApp.runLater("imageResize");
        TestApp.choose("", file);
        // The form is a frame titled Resize, found by the slider it contains.
        Window form = TestApp.shownWindow(Frame.class, "Resize", JSlider.class);
        assertNotNull("resize form shown", form);
        TestApp.onEdt(() -> {
            TestApp.components(form, JSlider.class).get(0).setValue(50);
            TestApp.button(form, "Do it").doClick();
            // Disposed in the same event-thread task, right after Do it.
            form.dispose();
            return null;
        });
        Product resized = product("toresize_resized");
        assertEquals(50, resized.getSceneRasterWidth());
        assertEquals(10, resized.getSceneRasterHeight());
        // Output (7, 3) takes source column 2 * 7 + 1 and row 5 * 3 + 2, that is (15, 17); 15 + 17
        // = 32.
        assertEquals(2 * 7 + 1 + 5 * 3 + 2, value(resized, 7, 3));
    }

    @Test
    public void operationsRefuseProductsTheyCannotUse() throws Exception {
        // A product with no bands leaves rotate and invert disabled.
        addProduct("empty", "test", 10, 10);
        assertFalse(app.getCommandManager().getCommand("imageRotate").isEnabled());
        assertFalse(app.getCommandManager().getCommand("imageInvert").isEnabled());
        // A product of type shapefile disables the scatter plot but leaves scale enabled.
        addProduct("roads", "shapefile", 10, 10, (x, y) -> 0);
        assertFalse(app.getCommandManager().getCommand("displayScatterPlot").isEnabled());
        assertTrue(app.getCommandManager().getCommand("imageScale").isEnabled());
    }
}
