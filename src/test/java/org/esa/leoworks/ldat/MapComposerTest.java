/*
 * Builds map documents and the map composer from a view of a black 200 x 120 product and checks
 * what they hold and export. Commands run through TestApp, and the opened document or composer is
 * fetched from Helper on the event thread; elements are read from the composer's zoomPanel
 * children, where index 0 is the one last added. Commands that show a modal dialog are started
 * with runAnswering, which queues the command, answers its first dialog and disposes any later
 * ones until the command returns. The program is started once for the class and every test's views
 * are closed after it.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.lowagie.text.pdf.PdfReader;

import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.util.SystemUtils;
import org.esa.leoworks.mapcomposer.Helper;
import org.esa.leoworks.mapcomposer.HtmlProcessor;
import org.esa.leoworks.mapcomposer.MPrintPreview;
import org.esa.leoworks.newmapcomposer.MapComposer;
import org.esa.leoworks.newmapcomposer.MapGraphicalScale;
import org.esa.leoworks.newmapcomposer.MapImageElement;
import org.esa.leoworks.newmapcomposer.MapOvalElement;
import org.esa.leoworks.newmapcomposer.MapPolyLineElement;
import org.esa.leoworks.newmapcomposer.MapPolygElement;
import org.esa.leoworks.newmapcomposer.MapPreviewDialog;
import org.esa.leoworks.newmapcomposer.MapRectangleElement;
import org.esa.leoworks.newmapcomposer.RotatedLabel;
import org.esa.leoworks.newmapcomposer.RotatedTextArea;
import org.esa.leoworks.newmapcomposer.RotatedTextElement;
import org.geotools.referencing.CRS;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Map documents and the map composer, made from a view of a black 200 x 120 product, in UTM zone
 * 33 with 30 m pixels when geocoded, through the Map menu's and the composer tool bar's commands.
 */
public class MapComposerTest {

    /**
     * Started once and shared by all tests.
     */
    private static LDatApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
    }

    @After
    public void closeFrames() throws Exception {
        TestApp.closeViews();
    }

    /**
     * Starts the command, answers the first dialog it shows, then closes any further dialog, such
     * as "No print service found", until the command ends.
     */
    private static void runAnswering(String commandId, Consumer<JDialog> answer) throws Exception {
        // An array so the queued task can set it; the finally block sets it even when the command
        // throws.
        boolean[] done = new boolean[1];
        SwingUtilities.invokeLater(() -> {
            try {
                app.getCommandManager().getExecCommand(commandId).execute(null);
            } finally {
                done[0] = true;
            }
        });
        // Polls for any showing JDialog; the first found in the window list is taken as the
        // command's dialog.
        JDialog dialog = TestApp.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    return (JDialog) window;
                }
            }
            return null;
        });
        assertNotNull(commandId + " shows a dialog", dialog);
        // The answer runs on the event thread, and this call waits for it.
        SwingUtilities.invokeAndWait(() -> answer.accept(dialog));
        // Waits up to 100 times 50 ms, about five seconds, disposing each further dialog so the
        // command can return.
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            closeShownDialogs();
        }
        assertTrue(commandId + " ended", done[0]);
    }

    private static void closeShownDialogs() throws Exception {
        // Disposes every showing dialog, whatever it belongs to.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    window.dispose();
                }
            }
        });
    }

    /** Answers a file chooser with the file, or closes any other dialog, e.g. "No print service found". */
    private static Consumer<JDialog> choose(File file) {
        return dialog -> {
            List<JFileChooser> choosers = TestApp.components(dialog, JFileChooser.class);
            if (!choosers.isEmpty()) {
                // Setting the file and approving it ends the chooser as an Open or Save click
                // would.
                choosers.get(0).setSelectedFile(file);
                choosers.get(0).approveSelection();
            } else {
                dialog.dispose();
            }
        };
    }


    private static MapComposer openComposer(boolean geocoded) throws Exception {
        // The true flag gives the product UTM geocoding with 30 m pixels.
        TestApp.showView(TestApp.product("composed", 200, 120, geocoded));
        TestApp.run("mapComposer");
        // The composer is read on the event thread after the command has run.
        return TestApp.onEdt(Helper::getOpenedComposer);
    }

    private static List<String> texts(MapComposer composer) {
        List<String> texts = new ArrayList<String>();
        // Only the zoomPanel's direct children are looked at, so text nested deeper is not listed.
        for (Component c : composer.zoomPanel.getComponents()) {
            if (c instanceof RotatedTextElement) {
                texts.add(((RotatedTextElement) c).textStr);
            }
        }
        return texts;
    }

    private static int count(MapComposer composer, Class<?> type) {
        int n = 0;
        for (Component c : composer.zoomPanel.getComponents()) {
            // isInstance also counts subclasses of the type.
            n += type.isInstance(c) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void newMapHoldsTheViewImageWithCornerCoordinatesAndPrints() throws Exception {
        TestApp.showView(TestApp.product("mapped", 200, 120, true));
        // The map image is expected to be as wide as this view.
        int viewWidth = app.getSelectedProductSceneView().getWidth();
        TestApp.run("mapNewFromView");
        HtmlProcessor document = TestApp.onEdt(Helper::getOpenedMap);
        assertNotNull(document);
        // The document refers to the exported map.png in the application data folder by its file
        // URI.
        File map = new File(SystemUtils.getApplicationDataDir(), "map.png");
        assertTrue(document.getEditor().getText().contains(map.toURI().toString()));
        BufferedImage image = ImageIO.read(map);
        assertEquals(viewWidth, image.getWidth());
        // A strip 60 x 12 at x 5 in the top left, where the upper left latitude is drawn over the
        // black image.
        assertTrue("upper left latitude drawn in white", hasWhite(image, new Rectangle(5, 0, 60, 12)));

        // The chooser gets doc.png, but the PDF is read as doc.pdf in the same folder, so the
        // export is expected to replace the extension.
        File pdf = new File(Files.createTempDirectory("mapdoc").toFile(), "doc.png");
        runAnswering("mapToPdf", choose(pdf));
        assertEquals(1, new PdfReader(new File(pdf.getParent(), "doc.pdf").getPath()).getNumberOfPages());

        TestApp.run("mapPrint");
        // Each poll first disposes showing dialogs, such as one reporting no print service, then
        // looks for the preview window.
        MPrintPreview preview = TestApp.waitFor(() -> {
            try {
                closeShownDialogs();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            for (Window window : Window.getWindows()) {
                if (window instanceof MPrintPreview && window.isShowing()) {
                    return (MPrintPreview) window;
                }
            }
            return null;
        });
        assertNotNull(preview);
        // The preview holds one label per page.
        assertEquals("one page", 1, (int) TestApp.onEdt(() -> TestApp.components(preview, JLabel.class).size()));
        SwingUtilities.invokeAndWait(preview::dispose);
    }

    private static boolean hasWhite(BufferedImage image, Rectangle area) {
        for (int y = area.y; y < area.y + area.height; y++) {
            for (int x = area.x; x < area.x + area.width; x++) {
                // The alpha byte is masked off, so only a pixel of exactly 255 in all three colour
                // channels counts.
                if ((image.getRGB(x, y) & 0xffffff) == 0xffffff) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void newMapOfAViewWithoutGeoCodingHasNoOverlay() throws Exception {
        TestApp.showView(TestApp.product("unmapped", 200, 120, false));
        TestApp.run("mapNewFromView");
        BufferedImage image = ImageIO.read(new File(SystemUtils.getApplicationDataDir(), "map.png"));
        // Without geocoding nothing is drawn, so the black image has no white pixel at all.
        assertFalse(hasWhite(image, new Rectangle(image.getWidth(), image.getHeight())));
    }

    @Test
    public void composerOfAGeocodedViewHasCornerLabelsAndScale() throws Exception {
        MapComposer composer = openComposer(true);
        assertNotNull(composer);
        GeoPos upperLeft = composer.mapContent.gc.getGeoPos(new PixelPos(0, 0), null);
        // Pixel position (200, 120) is the far corner of the 200 x 120 image, the lower right.
        GeoPos lowerRight = composer.mapContent.gc.getGeoPos(new PixelPos(200, 120), null);
        List<String> texts = texts(composer);
        assertTrue(texts.contains(upperLeft.getLatString()));
        assertTrue(texts.contains(upperLeft.getLonString()));
        assertTrue(texts.contains(lowerRight.getLatString()));
        assertTrue(texts.contains(lowerRight.getLonString()));
        assertEquals(1, count(composer, MapGraphicalScale.class));
    }

    @Test
    public void composerOfAWholeWorldViewShowsItsScaleBar() throws Exception {
        // With this transform pixel (0, 0) maps to 180 W, 90 N and pixel (200, 120) to -180 + 1.8
        // * 200 = 180 E and 90 - 1.5 * 120 = -90, that is 90 S.
        Product world = TestApp.product("world", 200, 120, false);
        // 1.8 degrees a pixel east and 1.5 south from 180 W, 90 N: the whole world
        world.setGeoCoding(new CrsGeoCoding(CRS.decode("EPSG:4326", true), new Rectangle(200, 120),
                new AffineTransform(1.8, 0, 0, -1.5, -180, 90)));
        TestApp.showView(world);
        TestApp.run("mapComposer");
        MapComposer composer = TestApp.onEdt(Helper::getOpenedComposer);
        // A scale bar of zero width would mean the whole-world extent gave no drawable scale.
        assertTrue("scale bar drawn", TestApp.components(composer.zoomPanel, MapGraphicalScale.class).get(0).getWidth() > 0);
    }

    @Test
    public void composerOfAViewWithoutGeoCodingHasOnlyItsTitle() throws Exception {
        MapComposer composer = openComposer(false);
        // Without geocoding there are no corner labels, so the title is the one text left.
        assertEquals(1, texts(composer).size());
        assertEquals(0, count(composer, MapGraphicalScale.class));
    }

    @Test
    public void eachElementCommandAddsItsElementOnTop() throws Exception {
        MapComposer composer = openComposer(true);
        // Each command paired with the element class it must add at index 0; legend and north
        // arrow are both image elements.
        Object[][] commands = {{"lwmeLegend", MapImageElement.class}, {"lwmeRectangle", MapRectangleElement.class},
                {"lwmeOval", MapOvalElement.class}, {"lwmePolyLine", MapPolyLineElement.class},
                {"lwmePolygon", MapPolygElement.class}, {"lwmeNorthArrow", MapImageElement.class},
                {"lwmeScaleBar", MapGraphicalScale.class}};
        for (Object[] command : commands) {
            TestApp.run((String) command[0]);
            assertTrue((String) command[0], ((Class<?>) command[1]).isInstance(composer.zoomPanel.getComponent(0)));
        }
        runAnswering("lwmText", dialog -> {
            // The input value set on the option pane is what the command reads once the dialog is
            // closed.
            TestApp.components(dialog, JOptionPane.class).get(0).setInputValue("Lake");
            dialog.dispose();
        });
        RotatedTextElement text = (RotatedTextElement) composer.zoomPanel.getComponent(0);
        assertEquals("Lake", text.textStr);
        // A label of zero width would mean the text was never laid out.
        assertTrue("text laid out", text.lbl.getWidth() > 0);

        File png = new File(Files.createTempDirectory("element").toFile(), "logo.png");
        // A 30 x 20 image, so the element added from it must be 30 pixels wide.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        runAnswering("lwmeImage", choose(png));
        assertEquals(30, composer.zoomPanel.getComponent(0).getWidth());
    }

    @Test
    public void elementsMoveFromInsideAndResizeFromTheirBorder() throws Exception {
        MapComposer composer = openComposer(true);
        TestApp.run("lwmeRectangle");
        Component rectangle = composer.zoomPanel.getComponent(0);
        Rectangle before = rectangle.getBounds();
        // A press at (50, 50) is inside the 100 x 100 rectangle, so the drag moves it by (20, 10)
        // and keeps its size.
        drag(rectangle, new Point(50, 50), 20, 10);
        assertEquals(new Rectangle(before.x + 20, before.y + 10, 100, 100), rectangle.getBounds());
        // A press at (98, 98) lies on the lower right border, so the drag resizes instead: 100 +
        // 30 = 130 wide and 100 - 20 = 80 high, at the same location.
        drag(rectangle, new Point(98, 98), 30, -20);
        assertEquals(new Rectangle(before.x + 20, before.y + 10, 130, 80), rectangle.getBounds());
    }

    private static void drag(Component c, Point from, int dx, int dy) throws Exception {
        // Press, a single drag and release go straight to the component in its own coordinates,
        // with screen positions derived from its location on screen.
        SwingUtilities.invokeAndWait(() -> {
            Point screen = c.getLocationOnScreen();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, from.x, from.y,
                    screen.x + from.x, screen.y + from.y, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, 0, from.x + dx, from.y + dy,
                    screen.x + from.x + dx, screen.y + from.y + dy, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, from.x + dx, from.y + dy,
                    screen.x + from.x + dx, screen.y + from.y + dy, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    public void textElementShowsItsYellowBorderOnScreenOnlyWhileFocused() throws Exception {
        MapComposer composer = openComposer(true);
        runAnswering("lwmText", dialog -> {
            TestApp.components(dialog, JOptionPane.class).get(0).setInputValue("Lake");
            dialog.dispose();
        });
        RotatedTextElement text = (RotatedTextElement) composer.zoomPanel.getComponent(0);
        Point corner = TestApp.onEdt(() -> {
            // The main frame is brought to the front so the Robot reads the composer's pixels and
            // not another window's.
            app.getMainFrame().toFront();
            return text.getLocationOnScreen();
        });
        Robot robot = new Robot();
        // A drag of zero distance is a press and release on the text, which gives it the focus.
        drag(text, new Point(20, 10), 0, 0);
        // waitFor returns null while the corner pixel is not yellow, so this waits until the
        // border is painted.
        assertNotNull("border shown", TestApp.waitFor(() -> Color.yellow.equals(robot.getPixelColor(corner.x, corner.y)) ? text : null));
        // A press on the map title moves the focus there, and one on the text moves it back.
        RotatedTextElement title = TestApp.components(composer.zoomPanel, RotatedTextElement.class).get(1);
        Point titleCorner = TestApp.onEdt(() -> title.getLocationOnScreen());
        drag(title, new Point(20, 10), 0, 0);
        // The inverted check waits until the yellow border has left the text's corner.
        assertNotNull("border gone", TestApp.waitFor(() -> Color.yellow.equals(robot.getPixelColor(corner.x, corner.y)) ? null : text));
        assertNotNull("title border shown", TestApp.waitFor(() -> Color.yellow.equals(robot.getPixelColor(titleCorner.x, titleCorner.y)) ? text : null));
        drag(text, new Point(20, 10), 0, 0);
        assertNotNull("title border gone", TestApp.waitFor(() -> Color.yellow.equals(robot.getPixelColor(titleCorner.x, titleCorner.y)) ? null : text));
    }

    @Test
    public void rotatedTextZoomedToTwoAndBackDoublesItsLocationThenRegainsItsBounds() {
        // Both kinds are made without a composer and checked the same way through their changeZoom
        // methods.
        for (JComponent text : new JComponent[]{new RotatedLabel("Lake", 0), new RotatedTextArea("Lake", 0)}) {
            DoubleConsumer zoom = text instanceof RotatedLabel ? ((RotatedLabel) text)::changeZoom : ((RotatedTextArea) text)::changeZoom;
            String name = text.getClass().getSimpleName();
            text.setBounds(200, 100, 60, 20);
            zoom.accept(2.0);
            // Zoom 2 doubles the location: (200, 100) becomes (400, 200).
            assertEquals(name, new Point(400, 200), text.getLocation());
            zoom.accept(1.0);
            Rectangle back = text.getBounds();
            // After zooming back to 1 each bound may differ by one pixel from rounding.
            assertEquals(name + " x", 200, back.x, 1);
            assertEquals(name + " y", 100, back.y, 1);
            assertEquals(name + " width", 60, back.width, 1);
            assertEquals(name + " height", 20, back.height, 1);
        }
    }

    @Test
    public void gridAndRulersToggleOncePerClick() throws Exception {
        MapComposer composer = openComposer(true);
        JMenu mapMenu = app.findMenu("lwMap");
        JCheckBoxMenuItem grid = null;
        JCheckBoxMenuItem rulers = null;
        for (Component item : mapMenu.getMenuComponents()) {
            if (item instanceof JCheckBoxMenuItem) {
                String text = ((JCheckBoxMenuItem) item).getText();
                // Menu items are matched to the commands by their text.
                grid = text.equals(app.getCommandManager().getCommand("mapShowGrid").getText()) ? (JCheckBoxMenuItem) item : grid;
                rulers = text.equals(app.getCommandManager().getCommand("mapShowRuler").getText()) ? (JCheckBoxMenuItem) item : rulers;
            }
        }
        for (boolean shown : new boolean[]{false, true}) {
            TestApp.onEdt(() -> {
                // updateState runs before each round to bring the menu items in line with the
                // composer.
                app.updateState();
                return null;
            });
            // Each click flips its setting once: the first round turns the grid off and the rulers
            // on, the second turns them back.
            SwingUtilities.invokeAndWait(grid::doClick);
            SwingUtilities.invokeAndWait(rulers::doClick);
            assertEquals(shown, composer.mapContent.drawGrid);
            assertEquals(!shown, composer.getColumnHeader().isVisible());
            assertEquals(!shown, composer.getRowHeader().isVisible());
        }
    }

    @Test
    public void gridStepIsSetInMetres() throws Exception {
        MapComposer composer = openComposer(true);
        runAnswering("mapSetGridStep", dialog -> {
            // The first text field takes the step and the first button confirms it.
            TestApp.components(dialog, JTextField.class).get(0).setText("500");
            TestApp.components(dialog, JButton.class).get(0).doClick();
        });
        // The step is kept as given, 500 metres.
        assertEquals(500, composer.mapContent.gridStep);
    }

    @Test
    public void previewShowsTheComposerAtTwoFifths() throws Exception {
        MapComposer composer = openComposer(true);
        runAnswering("mapShowPreview", dialog -> {
            MapPreviewDialog preview = TestApp.components(dialog, MapPreviewDialog.class).get(0);
            // The preview's preferred width is the composer's width times 0.4, truncated; a 1000
            // pixel composer gives 400.
            assertEquals((int) (composer.zoomPanel.getWidth() * 0.4), preview.getPreferredSize().width);
            dialog.dispose();
        });
    }

    @Test
    public void jpegExportIsAnImageOfTheComposersSize() throws Exception {
        MapComposer composer = openComposer(true);
        File jpeg = new File(Files.createTempDirectory("export").toFile(), "map.jpg");
        runAnswering("printMapToJpeg", choose(jpeg));
        BufferedImage image = ImageIO.read(jpeg);
        // The JPEG is expected pixel for pixel the size of the zoomPanel.
        assertEquals(composer.zoomPanel.getWidth(), image.getWidth());
        assertEquals(composer.zoomPanel.getHeight(), image.getHeight());
    }

    @Test
    public void pdfExportIsAReadablePdfOfOnePage() throws Exception {
        openComposer(true);
        File pdf = new File(Files.createTempDirectory("export").toFile(), "map");
        runAnswering("printMapToPdf", choose(pdf));
        // The chosen name has no extension, and ".pdf" is appended to it when the file is read.
        assertEquals(1, new PdfReader(pdf.getPath() + ".pdf").getNumberOfPages());
    }
}
