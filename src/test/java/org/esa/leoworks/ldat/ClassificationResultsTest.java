/*
 * Runs the post-classification commands of the shared application on small index-coded products
 * and checks their output pixel by pixel: majority filters, the class colour table and report, the
 * image legend and k-means clustering. showClassified builds a band whose value at each pixel
 * comes from an IntBinaryOperator, codes classes 1 and 2, and opens the band's view for the
 * commands to act on. Commands run by id through TestApp.run, and results are looked up by product
 * name and polled with TestApp.waitFor. Steps that open a modal dialog are queued with invokeLater
 * so the test thread can answer the dialog. closeWindows hides the three tool views and closes the
 * views once all tests are done.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.function.IntBinaryOperator;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.leoworks.toolviews.imageinfo.ColorManipulationClassifToolView;
import org.esa.leoworks.toolviews.imageinfo.ImageLegendToolView;
import org.esa.leoworks.toolviews.roi.ROIManagerToolViewUnsupervised;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What follows a classification: majority filters, the classes' colours, legend and report, and
 * k-means clustering.
 */
public class ClassificationResultsTest {

    /**
     * Shared by all tests, so earlier results stay in the product manager; the filter test
     * therefore counts products afresh before each run.
     */
    private static LDatApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
    }

    /** Closes the views and tool views the tests opened. */
    @AfterClass
    public static void closeWindows() throws Exception {
        TestApp.closeViews();
        TestApp.onEdt(() -> {
            app.getPage().hideToolView(ColorManipulationClassifToolView.ID);
            app.getPage().hideToolView(ImageLegendToolView.ID);
            app.getPage().hideToolView(ROIManagerToolViewUnsupervised.ID);
            return null;
        });
    }

    /** Adds a product whose band "classes" is index-coded (one = 1, two = 2) and opens its view. */
    private static Band showClassified(String name, int width, int height, IntBinaryOperator value, boolean geocoded)
            throws Exception {
        Product product = new Product(name, "test", width, height);
        Band band = new Band("classes", ProductData.TYPE_UINT8, width, height);
        band.setSourceImage(TestApp.image(width, height, value));
        IndexCoding coding = new IndexCoding("classes");
        coding.addIndex("one", 1, "first class");
        coding.addIndex("two", 2, "second class");
        product.getIndexCodingGroup().add(coding);
        band.setSampleCoding(coding);
        product.addBand(band);
        // Only the report needs geocoding, since its areas come from it; the other tests pass
        // false.
        if (geocoded) {
            product.setGeoCoding(TestApp.utm(width, height));
        }
        TestApp.showView(product);
        return band;
    }

    /**
     * Class 1 left of column border, 2 from it on; a lone 2 in the last row the kernel centres
     * reach and a lone 1 in the last such column. The filtered product (added once) keeps the
     * border and loses both lone pixels; the frame the kernel cannot centre on stays 0.
     */
    @Test
    public void majorityFiltersGiveLonePixelsTheirNeighboursClass() throws Exception {
        String[] commands = {"postClassif3x3Filter", "postClassif5x5Filter", "applyPostClasifFilter"};
        int[] kernels = {3, 5, 3};
        for (int i = 0; i < commands.length; i++) {
            // A kernel of size k leaves a frame r = k / 2 wide with no full window, so the image
            // grows by 2·r to keep a 10 × 7 inside; for 3 × 3, r = 1 gives 12 × 9 with the border
            // at column 5.
            int r = kernels[i] / 2;
            int width = 10 + 2 * r;
            int height = 7 + 2 * r;
            int border = 4 + r;
            // For 3 × 3 the lone 2 sits at (3, 7), and its window covers columns 2 to 4, all class
            // 1 but itself, so it becomes 1. The lone 1 at (10, 3) sees only class 2 and becomes
            // 2.
            int loneX = border - 2;
            int loneY = height - 1 - r;
            IntBinaryOperator classes = (x, y) -> x == loneX && y == loneY ? 2
                    : x == width - 1 - r && y == 3 ? 1 : x < border ? 1 : 2;
            String name = "classified" + i;
            Band band = showClassified(name, width, height, classes, false);
            int productCount = app.getProductManager().getProducts().length;
            TestApp.run(commands[i]);
            // Each result is named after its source and the kernel size, e.g. classified2_3x3 for
            // the third command.
            String resultName = name + "_" + kernels[i] + "x" + kernels[i];
            Product result = TestApp.waitFor(() -> app.getProductManager().getProduct(resultName));
            assertNotNull(commands[i], result);
            // The short wait lets a second result product added after the first still be counted
            // by the next check.
            Thread.sleep(200);
            assertEquals(commands[i], productCount + 1, app.getProductManager().getProducts().length);
            Band filtered = result.getBandAt(0);
            // The filtered band must carry as many class names as the source band.
            assertEquals(band.getIndexCoding().getIndexNames().length, filtered.getIndexCoding().getIndexNames().length);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    boolean inside = x >= r && x < width - r && y >= r && y < height - r;
                    // Next to the border the majority keeps the edge: at x = 4 a 3 × 3 window
                    // holds six 1s and three 2s, and at x = 5 three 1s and six 2s.
                    assertEquals(commands[i] + " at " + x + "," + y, inside ? (x < border ? 1 : 2) : 0,
                            filtered.getPixelDouble(x, y), 0);
                }
            }
        }
    }

    /**
     * The band shown is the product's second, its classes coded 1 and 100: the filtered band keeps
     * its index coding and both classes.
     */
    @Test
    public void majorityFiltersKeepTheClassesOfTheBandShown() throws Exception {
        String[] commands = {"postClassif3x3Filter", "applyPostClasifFilter"};
        for (int i = 0; i < commands.length; i++) {
            // The first band, plain, is all 0, so filtering it instead of the band shown would
            // give 0 where 1 and 100 are expected.
            Product product = new Product("secondband" + i, "test", 8, 8);
            TestApp.addBand(product, "plain", (x, y) -> 0);
            Band band = TestApp.addBand(product, "classes", (x, y) -> x < 4 ? 1 : 100);
            IndexCoding coding = new IndexCoding("classes");
            coding.addIndex("one", 1, "first class");
            coding.addIndex("hundred", 100, "class coded 100");
            product.getIndexCodingGroup().add(coding);
            band.setSampleCoding(coding);
            // The band is selected before showImageView, so the view, and the filter run on it, is
            // of the second band.
            TestApp.onEdt(() -> {
                app.addProduct(product);
                app.setSelectedProductNode(band);
                app.getCommandManager().getExecCommand("showImageView").execute(null);
            });
            assertNotNull(TestApp.waitFor(() -> app.getSelectedProductSceneView() != null
                    && app.getSelectedProductSceneView().getRaster() == band ? band : null));
            TestApp.run(commands[i]);
            // Both commands here filter with a 3 × 3 kernel, so the result name ends in _3x3
            // either way.
            Product result = TestApp.waitFor(() -> app.getProductManager().getProduct(product.getName() + "_3x3"));
            assertNotNull(commands[i], result);
            Band filtered = result.getBandAt(0);
            // Code 100 must come through as the index value of hundred, not be renumbered.
            assertEquals(commands[i], 100, filtered.getIndexCoding().getIndexValue("hundred"));
            assertEquals(commands[i], 1, filtered.getPixelDouble(2, 3), 0);
            assertEquals(commands[i], 100, filtered.getPixelDouble(5, 3), 0);
        }
    }

    /**
     * A uint8 band holding class 255, and an int band holding a negative no-data value, are
     * filtered too: the result comes with each window's majority class, the negative value
     * counted for none.
     */
    @Test
    public void majorityFilterTakesClass255AndSkipsNegativeValues() throws Exception {
        // Classes 1 and 255, the highest uint8 value, which must be filtered like any other class.
        showClassified("class255", 8, 8, (x, y) -> x < 4 ? 1 : 255, false);
        TestApp.run("postClassif3x3Filter");
        Product result = TestApp.waitFor(() -> app.getProductManager().getProduct("class255_3x3"));
        assertNotNull("uint8 band filtered", result);
        assertEquals(1, result.getBandAt(0).getPixelDouble(2, 3), 0);
        assertEquals(255, result.getBandAt(0).getPixelDouble(5, 3), 0);

        Product product = new Product("negative", "test", 8, 8);
        Band band = new Band("classes", ProductData.TYPE_INT32, 8, 8);
        int[] values = new int[64];
        for (int i = 0; i < values.length; i++) {
            // Index 3·8 + 5 is pixel (5, 3), set to −1; every other pixel is 1 left of column 4
            // and 2 from there on.
            values[i] = i == 3 * 8 + 5 ? -1 : i % 8 < 4 ? 1 : 2;
        }
        band.setRasterData(ProductData.createInstance(values));
        IndexCoding coding = new IndexCoding("classes");
        coding.addIndex("one", 1, "first class");
        coding.addIndex("two", 2, "second class");
        product.getIndexCodingGroup().add(coding);
        band.setSampleCoding(coding);
        product.addBand(band);
        TestApp.showView(product);
        TestApp.run("postClassif3x3Filter");
        result = TestApp.waitFor(() -> app.getProductManager().getProduct("negative_3x3"));
        assertNotNull("int band filtered", result);
        assertEquals(1, result.getBandAt(0).getPixelDouble(2, 3), 0);
        // Pixel (5, 3) itself held −1: its window over columns 4 to 6 holds eight 2s plus the
        // skipped −1, so it takes class 2.
        assertEquals(2, result.getBandAt(0).getPixelDouble(5, 3), 0);
    }

    @Test
    public void reportCountsThePixelsOfEachClass() throws Exception {
        // Ten by ten with class 1 in columns 0 to 2 gives 30 pixels of class 1 and 70 of class 2.
        showClassified("report", 10, 10, (x, y) -> x < 3 ? 1 : 2, true);
        TestApp.run("showClasifReport");
        ColorManipulationClassifToolView toolView = (ColorManipulationClassifToolView)
                app.getPage().getToolView(ColorManipulationClassifToolView.ID);
        // The form may hold several tables, so only the one showing is taken; the same lookup
        // later finds the colour table.
        Callable<JTable> shownTable = () -> {
            for (JTable table : TestApp.components(toolView.colorManipulationForm, JTable.class)) {
                if (table.isShowing()) {
                    return table;
                }
            }
            return null;
        };
        JTable report = TestApp.onEdt(shownTable);
        assertEquals(2, report.getRowCount());
        // Columns 1 to 3 hold the name, the pixel count and its percent of the 100 pixels; column
        // 4 holds the area, 30 · 900 m² = 0.027 km² and 70 · 900 m² = 0.063 km².
        String[][] expected = {{"one", "30", "30.00", "0.027"}, {"two", "70", "70.00", "0.063"}};
        for (int row = 0; row < 2; row++) {
            for (int column = 1; column < 4; column++) {
                assertEquals(expected[row][column - 1], String.valueOf(report.getValueAt(row, column)));
            }
            // 30 m pixels, in square kilometres, measured on the ellipsoid.
            assertEquals(Double.parseDouble(expected[row][3]), Double.parseDouble((String) report.getValueAt(row, 4)),
                    0.0002);
        }

        // Chosen while the report is open, the colours command shows the classes' colours again.
        TestApp.run("colorManipulationClassif");
        // The same lookup now finds the colour table, whose column 2 holds each class's code.
        JTable colours = TestApp.onEdt(shownTable);
        assertEquals("Value", colours.getColumnName(2));
        assertEquals(2, colours.getRowCount());
        assertEquals("2", String.valueOf(colours.getValueAt(1, 2)));
    }

    @Test
    public void colourChosenForAClassRedrawsTheViewAndTheLegend() throws Exception {
        // Class 2 covers columns 6 to 11, so image pixel (9, 4) is of class 2.
        Band band = showClassified("colours", 12, 8, (x, y) -> x < 6 ? 1 : 2, false);
        TestApp.run("colorManipulationClassif");
        ColorManipulationClassifToolView toolView = (ColorManipulationClassifToolView)
                app.getPage().getToolView(ColorManipulationClassifToolView.ID);
        JTable colours = TestApp.onEdt(() -> TestApp.components(toolView.colorManipulationForm, JTable.class).get(0));
        assertEquals("two", colours.getValueAt(1, 1));
        // Queued because a click on the colour cell opens a modal colour chooser; the click lands
        // just inside row 1, column 0, the second class's colour.
        SwingUtilities.invokeLater(() -> {
            Rectangle cell = colours.getCellRect(1, 0, true);
            colours.dispatchEvent(new java.awt.event.MouseEvent(colours, java.awt.event.MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, false));
        });
        Window chooser = TestApp.shownWindow(JDialog.class, "", JColorChooser.class);
        assertNotNull("colour chooser shown", chooser);
        TestApp.onEdt(() -> {
            TestApp.components(chooser, JColorChooser.class).get(0).setColor(Color.MAGENTA);
            return null;
        });
        TestApp.click(chooser, "OK");
        // Polls the view's image until pixel (9, 4) turns magenta, which shows the view was
        // redrawn; class 1 must keep its own colour.
        assertNotNull("view drawn anew", TestApp.waitFor(() -> Color.MAGENTA.getRGB() == ((BufferedImage) app
                .getSelectedProductSceneView().getSceneImage().getImageLayer().getImage()).getRGB(9, 4) ? band : null));
        assertEquals(Color.MAGENTA, band.getImageInfo().getColor(2));
        assertNotEquals(Color.MAGENTA, band.getImageInfo().getColor(1));

        TestApp.run("showClasifImageLegend");
        ImageLegendToolView legend = (ImageLegendToolView) app.getPage().getToolView(ImageLegendToolView.ID);
        // The legend is drawn as an image inside a label's icon, and the first label with an icon
        // is taken.
        BufferedImage legendImage = TestApp.onEdt(() -> {
            for (JLabel label : TestApp.components(legend.imageLegendForm, JLabel.class)) {
                if (label.getIcon() != null) {
                    return (BufferedImage) ((ImageIcon) label.getIcon()).getImage();
                }
            }
            return null;
        });
        assertNotNull("legend image shown", legendImage);

        // The second class's box, below the first one's.
        assertEquals(Color.MAGENTA.getRGB(), legendImage.getRGB(20, 57));
    }

    @Test
    public void unsupervisedClassificationSplitsTwoSeparatedGroupsIntoTwoClusters() throws Exception {
        Product product = new Product("groups", "test", 20, 10);
        for (String name : new String[]{"red", "nir"}) {
            // Pixels with x ≥ 12, plus the lone (3, 3), form the right group: red 200 to 210, and
            // nir 50 to 60 after the −150. All other pixels hold 40 to 50 in both bands, and (x·7
            // + y·3) mod 11 spreads each group by 0 to 10.
            TestApp.addBand(product, name, (x, y) -> {
                boolean right = x >= 12 || x == 3 && y == 3;
                return (right ? 200 : 40) + (x * 7 + y * 3) % 11 + ("nir".equals(name) && right ? -150 : 0);
            });
        }
        TestApp.add(product);
        TestApp.run("org.esa.leoworks.toolviews.roi.ROIManagerToolViewUnsupervised.show");
        JComponent unsupervised = app.getPage().getToolView(ROIManagerToolViewUnsupervised.ID).getControl();
        // Queued because Classify opens a modal dialog asking for the number of clusters; that
        // dialog is found as the one holding a text field.
        SwingUtilities.invokeLater(() -> {
            for (AbstractButton button : TestApp.components(unsupervised, AbstractButton.class)) {
                if ("Classify".equals(button.getText())) {
                    button.doClick();
                }
            }
        });
        Window dialog = TestApp.shownWindow(JDialog.class, "", JTextField.class);
        assertNotNull("k-means dialog shown", dialog);
        TestApp.onEdt(() -> {
            TestApp.components(dialog, JTextField.class).get(0).setText("2");
            return null;
        });
        TestApp.click(dialog, "OK");
        Product result = TestApp.waitFor(() -> app.getProductManager().getProduct("groups_KMeansClusterAnalysis"));
        assertNotNull(result);
        Band clusters = result.getBandAt(0);
        assertEquals(2, clusters.getIndexCoding().getIndexNames().length);
        double left = clusters.getPixelDouble(0, 0);
        double right = clusters.getPixelDouble(19, 9);
        // Cluster codes are not fixed, so the codes of the two corners serve as references and
        // each pixel is compared with its group's code.
        assertNotEquals(left, right, 0);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 20; x++) {
                // Pixel (3, 3) lies among the left group but must take the right group's cluster,
                // since its red value is far from the left group's.
                assertEquals(x + "," + y, x >= 12 || x == 3 && y == 3 ? right : left, clusters.getPixelDouble(x, y), 0);
            }
        }
        // A view of the clusters offers their legend.
        TestApp.onEdt(() -> {
            app.setSelectedProductNode(clusters);
            app.getCommandManager().getExecCommand("showImageView").execute(null);
            return null;
        });
        // The legend button is found by name and polled until enabled, which the test expects once
        // the clusters' view is selected.
        AbstractButton legendButton = TestApp.waitFor(() -> {
            for (AbstractButton button : TestApp.components(unsupervised, AbstractButton.class)) {
                if ("legendButton".equals(button.getName()) && button.isEnabled()) {
                    return button;
                }
            }
            return null;
        });
        assertNotNull("legend offered", legendButton);
        ColorManipulationClassifToolView colours = (ColorManipulationClassifToolView)
                app.getPage().getToolView(ColorManipulationClassifToolView.ID);
        // Clicking it must show a label with an icon in the colours tool view.
        assertNotNull(TestApp.onEdt(() -> {
            legendButton.doClick();
            for (JLabel label : TestApp.components(colours.colorManipulationForm, JLabel.class)) {
                if (label.getIcon() != null && label.isShowing()) {
                    return label;
                }
            }
            return null;
        }));
    }
}
