package org.esa.leoworks.ldat;

import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntBinaryOperator;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.bc.ceres.glayer.Layer;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.geotools.referencing.CRS;

/**
 * Starts the program once per test run, as its main does, in a fresh user home, and helps tests
 * make products, run commands and wait for what the program shows.
 */
final class TestApp {

    private TestApp() {
    }

    static synchronized LDatApp start() throws Exception {
        if (VisatApp.getApp() == null) {
            System.setProperty("user.home", Files.createTempDirectory("leoworks-home").toString());
            LDatMain.main(new String[0]);
        }
        return (LDatApp) VisatApp.getApp();
    }

    private static LDatApp app() {
        return (LDatApp) VisatApp.getApp();
    }

    /** Runs the task on the event thread and returns its result. */
    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Runs the task on the event thread. */
    static void onEdt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    /** Waits up to five seconds for a non-null value. */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the command on the event thread. */
    static void run(String commandId) throws Exception {
        onEdt(() -> app().getCommandManager().getExecCommand(commandId).execute(null));
    }

    /** Starts the command later on the event thread, so that the caller can answer what it shows. */
    static void runLater(String commandId) {
        SwingUtilities.invokeLater(() -> app().getCommandManager().getExecCommand(commandId).execute(null));
    }

    /** UTM zone 33 north, 30 m pixels, the upper left corner at (500000, 5000000). */
    static CrsGeoCoding utm(int width, int height) throws Exception {
        return new CrsGeoCoding(CRS.decode("EPSG:32633", true), new Rectangle(width, height),
                new AffineTransform(30, 0, 0, -30, 500000, 5000000));
    }

    /** A product of one empty uint8 band "b1", geo-coded by utm when geocoded. */
    static Product product(String name, int width, int height, boolean geocoded) throws Exception {
        Product product = new Product(name, "test", width, height);
        product.addBand(new Band("b1", ProductData.TYPE_UINT8, width, height));
        if (geocoded) {
            product.setGeoCoding(utm(width, height));
        }
        return product;
    }

    /** A gray image holding the values. */
    static BufferedImage image(int width, int height, IntBinaryOperator values) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.getRaster().setSample(x, y, 0, values.applyAsInt(x, y));
            }
        }
        return image;
    }

    /** Adds a uint8 band of the values to the product. */
    static Band addBand(Product product, String name, IntBinaryOperator values) {
        Band band = new Band(name, ProductData.TYPE_UINT8, product.getSceneRasterWidth(), product.getSceneRasterHeight());
        band.setSourceImage(image(product.getSceneRasterWidth(), product.getSceneRasterHeight(), values));
        product.addBand(band);
        return band;
    }

    /** Adds the product to the program, on the event thread. */
    static Product add(Product product) throws Exception {
        onEdt(() -> app().addProduct(product));
        return product;
    }

    /** Adds the product, shows its first band by the image view command and waits until that view is selected and laid out. */
    static ProductSceneView showView(Product product) throws Exception {
        onEdt(() -> {
            app().addProduct(product);
            app().setSelectedProductNode(product.getBandAt(0));
            app().getCommandManager().getExecCommand("showImageView").execute(null);
        });
        JInternalFrame frame = waitFor(() -> {
            JInternalFrame[] frames = app().findInternalFrames(product.getBandAt(0));
            return frames.length > 0 && app().getSelectedProductSceneView() == frames[0].getContentPane()
                    && ((ProductSceneView) frames[0].getContentPane()).getLayerCanvas().getWidth() > 0 ? frames[0] : null;
        });
        assertNotNull(product.getName() + " shown", frame);
        onEdt(() -> null);
        return (ProductSceneView) frame.getContentPane();
    }

    /** Reads the shapefile, adds it, selects its features and runs the view command on them. */
    static Product openShapefile(File shp, String commandId) throws Exception {
        Product product = ProductIO.readProduct(shp);
        onEdt(() -> {
            app().addProduct(product);
            app().setSelectedProductNode(product.getFeatureDataGroup().get(0));
            app().getCommandManager().getExecCommand(commandId).execute(null);
        });
        return product;
    }

    /** Disposes the internal frame that is or holds the component. */
    static void close(Component viewOrFrame) throws Exception {
        onEdt(() -> ((JInternalFrame) (viewOrFrame instanceof JInternalFrame ? viewOrFrame
                : SwingUtilities.getAncestorOfClass(JInternalFrame.class, viewOrFrame))).dispose());
    }

    /** Disposes every internal frame. */
    static void closeViews() throws Exception {
        onEdt(() -> {
            for (JInternalFrame frame : app().getAllInternalFrames()) {
                frame.dispose();
            }
        });
    }

    /** The view's top-level layer of the name, or null. */
    static Layer layer(ProductSceneView view, String name) {
        for (Layer layer : view.getRootLayer().getChildren()) {
            if (name.equals(layer.getName())) {
                return layer;
            }
        }
        return null;
    }

    /** Waits for a shown dialog whose title holds titlePart. */
    static JDialog dialog(String titlePart) throws Exception {
        JDialog dialog = (JDialog) shownWindow(JDialog.class, titlePart, null);
        assertNotNull("dialog '" + titlePart + "' shown", dialog);
        return dialog;
    }

    /**
     * Waits for a shown dialog with the given title, then closes it and lets the code that showed
     * it run on until its event ends.
     */
    static void closeDialog(final String titlePart) throws Exception {
        onEdt(dialog(titlePart)::dispose);
        onEdt(() -> null);
    }

    /** Waits for a shown message box whose title holds titlePart, closes it as closeDialog does and returns its message. */
    static String closeMessage(String titlePart) throws Exception {
        Window dialog = shownWindow(JDialog.class, titlePart, JOptionPane.class);
        assertNotNull("message '" + titlePart + "' shown", dialog);
        String message = onEdt(() -> {
            dialog.dispose();
            return String.valueOf(components(dialog, JOptionPane.class).get(0).getMessage());
        });
        onEdt(() -> null);
        return message;
    }

    /** Waits for a shown file chooser in a dialog whose title holds titlePart and approves the files. */
    static void choose(String titlePart, File... files) throws Exception {
        Window dialog = shownWindow(JDialog.class, titlePart, JFileChooser.class);
        assertNotNull("file chooser '" + titlePart + "' shown", dialog);
        onEdt(() -> {
            JFileChooser chooser = components(dialog, JFileChooser.class).get(0);
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(files);
            } else {
                chooser.setSelectedFile(files[0]);
            }
            chooser.approveSelection();
        });
    }

    /** Waits for a shown window of the type whose title holds titlePart and that holds a component of the type. */
    static Window shownWindow(Class<?> type, String titlePart, Class<? extends Component> holding)
            throws InterruptedException {
        return TestApp.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                String title = window instanceof Frame ? ((Frame) window).getTitle()
                        : window instanceof JDialog ? ((JDialog) window).getTitle() : "";
                if (type.isInstance(window) && window.isShowing() && title != null && title.contains(titlePart)
                        && (holding == null || !components(window, holding).isEmpty())) {
                    return window;
                }
            }
            return null;
        });
    }

    /** The components of the type in the container, at any depth. */
    @SuppressWarnings("unchecked")
    static <T extends Component> List<T> components(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add((T) child);
            }
            if (child instanceof Container) {
                found.addAll(components((Container) child, type));
            }
        }
        return found;
    }

    /** The first button with the text in the container. */
    static AbstractButton button(Container container, String text) {
        for (AbstractButton button : components(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Presses the first button with the text in the container, on the event thread. */
    static void click(Container container, String text) throws Exception {
        onEdt(() -> button(container, text).doClick());
    }

    /** The first component of the type with the name in the container. */
    static <T extends Component> T named(Container container, Class<T> type, String name) {
        for (T component : components(container, type)) {
            if (name.equals(component.getName())) {
                return component;
            }
        }
        throw new AssertionError("no component " + name);
    }
}
