/*
 * Tests the command that opens several rasters as one product, and the RGB view commands. For the
 * merge, the test chooses files, names the dataset and fills the "Subset and Resample" dialog. It
 * then waits for a product named "ss" plus the typed name, whose bands carry the file names. Input
 * images are written as PNG files, each into a fresh temporary directory. The RGB tests check
 * which bands a view shows and, for three geocoded products, that each band is cut to the area all
 * of them cover.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import com.bc.ceres.core.ProgressMonitor;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.geotools.referencing.CRS;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Several rasters opened as one product, and the RGB views of one or several products.
 */
public class RastersAndRgbViewsTest {

    private static LDatApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
    }

    @Test
    public void rastersOpenAsOneProductResampledOnTheAxisWhoseScaleChanged() throws Exception {
        // Three 8 x 6 images: "one" holds 10·x, "two" holds the row y, and "three" is 7
        // everywhere.
        File[] files = {writeImage("one.png", 8, 6, (x, y) -> x * 10), writeImage("two.png", 8, 6, (x, y) -> y),
                writeImage("three.png", 8, 6, (x, y) -> 7)};
        TestApp.runLater("openMultipleRastersInOne");
        TestApp.choose("Files to merge", files);
        JDialog nameDialog = TestApp.dialog("Dataset name");
        TestApp.onEdt(() -> TestApp.components(nameDialog, JTextField.class).get(0).setText("stack"));
        TestApp.click(nameDialog, "OK");
        JDialog subsetDialog = TestApp.dialog("Subset and Resample");
        // Only the fifth spinner is set, to 50. The result is expected to halve the width from 8
        // to 4 and keep the height of 6.
        TestApp.onEdt(() -> TestApp.components(subsetDialog, JSpinner.class).get(4).setValue(50.0));
        TestApp.click(subsetDialog, "OK");

        Product product = TestApp.waitFor(() -> app.getProductManager().getProduct("ssstack"));
        assertNotNull(product);
        assertArrayEquals(new String[]{"one.png", "two.png", "three.png"}, product.getBandNames());
        assertEquals(4, product.getSceneRasterWidth());
        assertEquals(6, product.getSceneRasterHeight());
        // Column 1 of the halved band reads 30, the value of source column 3. Band "two" at (3, 5)
        // still reads 5, since rows are not resampled.
        assertEquals(30.0, product.getBand("one.png").getPixelDouble(1, 0), 0.0);
        assertEquals(5.0, product.getBand("two.png").getPixelDouble(3, 5), 0.0);
    }

    @Test
    public void rastersOpenAsOneProductScaledKeepTheExactPixelSize() throws Exception {
        // A 20 x 10 UTM product written in DIMAP format, so that it is read back with its
        // geo-coding.
        File file = new File(Files.createTempDirectory("rasters").toFile(), "mapped.dim");
        Product mapped = new Product("mapped", "test", 20, 10);
        mapped.setGeoCoding(TestApp.utm(20, 10));
        TestApp.addBand(mapped, "b1", (x, y) -> x);
        ProductIO.writeProduct(mapped, file, ProductIO.DIMAP_FORMAT_NAME, ProgressMonitor.NULL);
        // Each pair is a scale in percent and the pixel size expected at that scale. The numbers
        // fit a 30 m source pixel: 30 × 100 / 200 = 15, and 30 × 100 / 30 = 100. At 30 %, 20
        // columns become 6 and 10 rows become 3, so 600 m / 6 = 100 as well.
        double[][] scaleAndPixelSize = {{200, 15}, {30, 100}};
        for (double[] pair : scaleAndPixelSize) {
            TestApp.runLater("openMultipleRastersInOne");
            TestApp.choose("Files to merge", file);
            JDialog nameDialog = TestApp.dialog("Dataset name");
            TestApp.onEdt(() -> TestApp.components(nameDialog, JTextField.class).get(0).setText("at" + (int) pair[0]));
            TestApp.click(nameDialog, "OK");
            JDialog subsetDialog = TestApp.dialog("Subset and Resample");
            TestApp.onEdt(() -> {
                // The fifth and sixth spinners both get the scale, so both axes change.
                TestApp.components(subsetDialog, JSpinner.class).get(4).setValue(pair[0]);
                TestApp.components(subsetDialog, JSpinner.class).get(5).setValue(pair[0]);
            });
            TestApp.click(subsetDialog, "OK");
            // The name holds the scale as an integer, for example "ssat200".
            Product product = TestApp.waitFor(() -> app.getProductManager().getProduct("ssat" + (int) pair[0]));
            assertNotNull(product);
            AffineTransform imageToMap = ((CrsGeoCoding) product.getGeoCoding()).getImageToMapTransform();
            assertEquals(pair[1], imageToMap.getScaleX(), 1e-4);
            // The map Y scale is negative because rows count down while northing grows upward.
            assertEquals(-pair[1], imageToMap.getScaleY(), 1e-4);
        }
    }

    @Test
    public void rastersOfDifferentSizesAreRefused() throws Exception {
        // Counted first to show that the refused merge adds no product.
        int before = app.getProductManager().getProductCount();
        File[] files = {writeImage("big.png", 8, 6, (x, y) -> 1), writeImage("small.png", 4, 3, (x, y) -> 2)};
        TestApp.runLater("openMultipleRastersInOne");
        TestApp.choose("Files to merge", files);
        assertTrue(TestApp.closeMessage("Error").contains("different dimensions"));
        assertEquals(before, app.getProductManager().getProductCount());
    }

    @Test
    public void nothingReadGivesTheWarning() throws Exception {
        File unreadable = new File(Files.createTempDirectory("rasters").toFile(), "broken.png");
        // Three bytes are too short to be a PNG, so no reader can open the file.
        Files.write(unreadable.toPath(), new byte[]{1, 2, 3});
        int before = app.getProductManager().getProductCount();
        TestApp.runLater("openMultipleRastersInOne");
        TestApp.choose("Files to merge", unreadable);
        // The read failure first shows an "Error" dialog; after it, a "Warning" naming the file
        // reports that nothing was read.
        TestApp.closeDialog("Error");
        assertTrue(TestApp.closeMessage("Warning").contains("broken.png"));
        assertEquals(before, app.getProductManager().getProductCount());
    }

    @Test
    public void defaultRgbViewShowsTheThreeBandsAsRedGreenAndBlue() throws Exception {
        // All three bands are 0 in column 0 and 100 elsewhere. Band 1 then gets an image that is 0
        // in row 0 instead.
        Product product = new Product("threeBands", "test", 4, 3);
        for (int i = 0; i < 3; i++) {
            TestApp.addBand(product, "b" + i, (x, y) -> x == 0 ? 0 : 100);
        }
        product.getBandAt(1).setSourceImage(TestApp.image(4, 3, (x, y) -> y == 0 ? 0 : 100));
        TestApp.onEdt(() -> app.addProduct(product));
        ProductSceneView view = openRgbView("showDefaultBRGBView", product.getBandAt(0));
        assertArrayEquals(product.getBands(), view.getRasters());
        RenderedImage shown = view.getSceneImage().getImageLayer().getImage();
        // At (0, 1) only band 1 is 100, giving pure green. At (1, 0) bands 0 and 2 are 100, giving
        // magenta. A value of 100 is expected to show at full brightness, and the mask drops the
        // alpha byte.
        assertEquals(0x00ff00, ((BufferedImage) shown).getRGB(0, 1) & 0xffffff);
        assertEquals(0xff00ff, ((BufferedImage) shown).getRGB(1, 0) & 0xffffff);
    }

    @Test
    public void rgbViewOfThreeProductsCoversTheirCommonArea() throws Exception {
        // Each product is 100 x 80 pixels of 30 m. First spans easting 500000–503000 and northing
        // 5000000–4997600; second spans 500600–503600 and 4999700–4997300; third spans
        // 500300–503300 and 4999250–4996850. They overlap from easting 500600 to 503000 (80
        // columns) and from northing 4999250 to 4997600 (55 rows).
        Product first = geocodedProduct("first", 500000, 5000000, "red", (x, y) -> x);
        Product second = geocodedProduct("second", 500600, 4999700, "green", (x, y) -> y);
        Product third = geocodedProduct("third", 500300, 4999250, "blue", (x, y) -> x + y);
        TestApp.onEdt(() -> {
            app.addProduct(first);
            app.addProduct(second);
            app.addProduct(third);
        });
        TestApp.runLater("showBRGBView");
        JDialog bandDialog = TestApp.dialog("Select files / bands");
        TestApp.onEdt(() -> {
            List<JComboBox> combos = TestApp.components(bandDialog, JComboBox.class);
            combos.get(0).setSelectedItem("first:red");
            combos.get(1).setSelectedItem("second:green");
            combos.get(2).setSelectedItem("third:blue");
        });
        TestApp.click(bandDialog, "OK");
        // The view's frame is found by a title that joins the three band names.
        JInternalFrame frame = TestApp.waitFor(() -> {
            for (JInternalFrame f : app.getAllInternalFrames()) {
                if (f.getTitle().contains("redgreenblue")) {
                    return f;
                }
            }
            return null;
        });
        assertNotNull(frame);
        TestApp.close(frame);
        ProductSceneView view = (ProductSceneView) frame.getContentPane();
        Band red = (Band) view.getRasters()[0];
        Band green = (Band) view.getRasters()[1];
        Band blue = (Band) view.getRasters()[2];
        // the common area is 80 x 55 pixels, from column 20, row 25 of the first product
        assertEquals(80, red.getRasterWidth());
        assertEquals(55, red.getRasterHeight());
        assertEquals(20, red.getPixelDouble(0, 0), 0);
        assertEquals(99, red.getPixelDouble(79, 54), 0);
        // In second, the common area starts at row (4999700 − 4999250) / 30 = 15 and ends at row
        // 69. In third, it starts at column (500600 − 500300) / 30 = 10 and row 0, so blue's last
        // pixel is 89 + 54 = 143.
        assertEquals(15, green.getPixelDouble(0, 0), 0);
        assertEquals(69, green.getPixelDouble(79, 54), 0);
        assertEquals(10, blue.getPixelDouble(0, 0), 0);
        assertEquals(143, blue.getPixelDouble(79, 54), 0);
    }

    private static Product geocodedProduct(String name, double east, double north, String bandName,
                                           IntBinaryOperator values) throws Exception {
        Product product = new Product(name, "test", 100, 80);
        // The true flag asks GeoTools for easting-first axis order. The transform puts the
        // upper-left corner at (east, north) with 30 m pixels and northing falling by row.
        product.setGeoCoding(new CrsGeoCoding(CRS.decode("EPSG:32633", true), new Rectangle(100, 80),
                new AffineTransform(30, 0, 0, -30, east, north)));
        TestApp.addBand(product, bandName, values);
        return product;
    }

    private static ProductSceneView openRgbView(String commandId, Band band) throws Exception {
        TestApp.run(commandId);
        JInternalFrame frame = TestApp.waitFor(() -> app.findInternalFrame(band));
        assertNotNull(commandId + " opened a view", frame);
        TestApp.close(frame);
        return (ProductSceneView) frame.getContentPane();
    }

    /**
     * A fresh directory per image lets tests reuse file names without clashing.
     */
    private static File writeImage(String name, int width, int height, IntBinaryOperator values) throws Exception {
        File file = new File(Files.createTempDirectory("rasters").toFile(), name);
        ImageIO.write(TestApp.image(width, height, values), "png", file);
        return file;
    }
}
