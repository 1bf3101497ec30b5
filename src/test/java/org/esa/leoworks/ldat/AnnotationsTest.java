/*
 * Exercises text annotations, ground photos and annotation layers in the running program. Each
 * test shows a fresh 100 x 80 product in a view. It places marks or draws by selecting a tool and
 * sending synthetic mouse events to the view's canvas, then answers the dialog that follows. It
 * then checks the product's placemark groups or vector data, together with the manager, annotation
 * and ROI tables, whose cells, buttons and clipboard output are driven on the event thread. The
 * app is started once per class and shared, and each test closes its view at the end.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.bc.ceres.glayer.swing.LayerCanvas;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import org.esa.beam.framework.datamodel.AnnotationGroundPhotoDescriptor;
import org.esa.beam.framework.datamodel.AnnotationTextDescriptor;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNodeGroup;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.leoworks.ldat.actions.CreateAnnotationDataNodeAction;
import org.esa.leoworks.ldat.actions.CreateTFDataNodeAction;
import org.esa.leoworks.toolviews.placemark.AnnotationsToolView;
import org.esa.leoworks.toolviews.placemark.annotation.AnnotationManagerToolView;
import org.esa.leoworks.toolviews.placemark.groundphoto.GroundPhotoManagerToolView;
import org.esa.leoworks.toolviews.roi.ROITableToolView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opengis.feature.simple.SimpleFeature;

/**
 * Text annotations and ground photos (their tools, managers and overlays) and annotation vector
 * data (Tools → Annotations, the annotation drawing tools, the annotation tables).
 */
public class AnnotationsTest {

    /**
     * Shared by all tests for its command manager and page.
     */
    private static LDatApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
    }

    /** A 100 x 80 product, on UTM 33N at 30 m pixels when geocoded, shown in a view. */
    private static ProductSceneView show(String name, boolean geocoded) throws Exception {
        return TestApp.showView(TestApp.product(name, 100, 80, geocoded));
    }

    private static Point2D at(double x, double y) {
        return new Point2D.Double(x, y);
    }

    /** Selects the tool, then presses at pixel from, drags to and releases at pixel to, on the view. */
    private static void drag(ProductSceneView view, String toolId, Point2D from, Point2D to) throws Exception {
        TestApp.onEdt(() -> {
            // Running the tool's command selects it. This finishes before the mouse events are
            // queued, so they reach the chosen tool.
            app.getCommandManager().getCommand(toolId).actionPerformed(null);
            return null;
        });
        LayerCanvas canvas = view.getLayerCanvas();
        SwingUtilities.invokeLater(() -> {
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED}) {
                // The press goes to from, and the drag and release go to to. Each point is turned
                // from image pixels into canvas coordinates and rounded to whole pixels, so equal
                // points make a single click.
                Point2D p = view.getBaseImageToViewTransform().transform(id == MouseEvent.MOUSE_PRESSED ? from : to, null);
                // Only the drag carries the left-button-down modifier. The events are posted later
                // because the release can open a modal dialog that would otherwise hold the test
                // thread.
                canvas.dispatchEvent(new MouseEvent(canvas, id, 0, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
                        (int) Math.round(p.getX()), (int) Math.round(p.getY()), 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    /** Waits for the placemark dialog with the title, lets the filler fill it and presses OK. */
    private static void answer(String title, Consumer<Window> filler) throws Exception {
        // shownWindow waits for a JDialog with the title. The filler then runs on the event thread
        // before OK is clicked.
        Window dialog = TestApp.shownWindow(JDialog.class, title, null);
        assertNotNull(title + " dialog shown", dialog);
        TestApp.onEdt(() -> {
            filler.accept(dialog);
            TestApp.button(dialog, "OK").doClick();
            return null;
        });
    }

    /**
     * Places a text annotation with one click. It returns the annotation once it is the last
     * placemark in the product's text group and carries the typed label, otherwise null.
     */
    private static Placemark placeText(ProductSceneView view, double x, double y, String text) throws Exception {
        drag(view, "annotationTool", at(x, y), at(x, y));
        // The first text field of the dialog takes the label.
        answer("Text Annotation", dialog -> TestApp.components(dialog, JTextField.class).get(0).setText(text));
        return TestApp.waitFor(() -> {
            ProductNodeGroup<Placemark> group = AnnotationTextDescriptor.INSTANCE.getPlacemarkGroup(view.getProduct());
            Placemark last = group.getNodeCount() > 0 ? group.get(group.getNodeCount() - 1) : null;
            return last != null && text.equals(last.getLabel()) ? last : null;
        });
    }

    private static JTable table(String toolViewId) throws Exception {
        return TestApp.onEdt(() -> {
            app.getPage().showToolView(toolViewId);
            // The tool view is shown first so its control exists; the first JTable inside it is
            // returned.
            return TestApp.components((Container) app.getPage().getToolView(toolViewId).getControl(), JTable.class).get(0);
        });
    }

    private static AbstractButton button(String toolViewId, String text) {
        return TestApp.button((Container) app.getPage().getToolView(toolViewId).getControl(), text);
    }

    private static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    public void aClickWithTheAnnotationToolPutsTheTextTypedOnThatPixel() throws Exception {
        ProductSceneView view = show("texts", false);
        Placemark placemark = placeText(view, 30.5, 20.5, "Lake");
        assertNotNull("annotation placed", placemark);
        // A tolerance of 0.6 allows for the click being rounded to a whole view pixel.
        assertEquals(30.5, placemark.getPixelPos().x, 0.6);
        assertEquals(20.5, placemark.getPixelPos().y, 0.6);
        // Placing an annotation must switch the annotation overlay on.
        assertTrue("shown", view.isAnnotationOverlayEnabled());
        TestApp.close(view);
    }

    @Test
    public void theAnnotationManagerMovesRenamesCopiesAndRemovesAnnotations() throws Exception {
        ProductSceneView view = show("managed", true);
        Placemark lake = placeText(view, 30.5, 20.5, "Lake");
        Placemark bridge = placeText(view, 60.5, 40.5, "Bridge");
        assertNotNull(bridge);
        // Columns are type, lon, lat and label, as the clipboard header below confirms.
        JTable table = table(AnnotationManagerToolView.ID);
        assertEquals(2, table.getRowCount());
        float lon = ((Number) table.getValueAt(0, 1)).floatValue();
        TestApp.onEdt(() -> {
            // one more pixel east is 30 m further, about 0.00038° of longitude here
            table.setValueAt(lon + 0.0038f, 0, 1);
            table.setValueAt("Lake Vista", 0, 3);
            return null;
        });
        // Adding ten times one pixel's longitude moves the annotation ten pixels east, from x 30.5
        // to 40.5, while y stays the same.
        assertEquals(40.5, lake.getPixelPos().x, 0.5);
        assertEquals(20.5, lake.getPixelPos().y, 0.5);
        assertEquals("Lake Vista", lake.getLabel());
        TestApp.onEdt(() -> {
            table.setRowSelectionInterval(1, 1);
            button(AnnotationManagerToolView.ID, "Copy to clipboard").doClick();
            return null;
        });
        // Copy writes a tab-separated header and only the selected row, each ending in a newline,
        // with lon and lat as the table shows them.
        assertEquals("Type\tLon\tLat\tLabel\nText annotation\t" + table.getValueAt(1, 1) + "\t" + table.getValueAt(1, 2)
                + "\tBridge\n", clipboard());
        TestApp.onEdt(() -> {
            // Remove drops the still selected Bridge row from both the product and the table.
            button(AnnotationManagerToolView.ID, "Remove").doClick();
            return null;
        });
        assertEquals(1, AnnotationTextDescriptor.INSTANCE.getPlacemarkGroup(view.getProduct()).getNodeCount());
        assertEquals(1, table.getRowCount());
        TestApp.close(view);
    }

    @Test
    public void withoutGeoCodingOnlyTheTypeAndLabelOfAnAnnotationCanBeEdited() throws Exception {
        ProductSceneView view = show("plain", false);
        placeText(view, 10.5, 10.5, "Hill");
        JTable table = table(AnnotationManagerToolView.ID);
        assertEquals(1, table.getRowCount());
        // Type and label stay editable, while lon and lat are locked when the product has no
        // geocoding.
        assertTrue(table.getModel().isCellEditable(0, 0));
        assertFalse("lon", table.getModel().isCellEditable(0, 1));
        assertFalse("lat", table.getModel().isCellEditable(0, 2));
        assertTrue(table.getModel().isCellEditable(0, 3));
        TestApp.close(view);
    }

    @Test
    public void aGroundPhotoKeepsItsFileAndIsListedUntilRemoved() throws Exception {
        ProductSceneView view = show("photos", false);
        drag(view, "groundPhotoTool", at(50.5, 40.5), at(50.5, 40.5));
        // The Ground Photo dialog's second text field holds the photo's file.
        answer("Ground Photo", dialog -> TestApp.components(dialog, JTextField.class).get(1).setText("/data/photo.jpg"));
        Placemark photo = TestApp.waitFor(() -> {
            // The first ground photo is named ground_photo_1. The wait lasts until it exists with
            // its file set.
            Placemark p = AnnotationGroundPhotoDescriptor.INSTANCE.getPlacemarkGroup(view.getProduct()).get("ground_photo_1");
            return p != null && p.getFileDescriptor() != null ? p : null;
        });
        assertNotNull(photo);
        assertEquals("/data/photo.jpg", photo.getFileDescriptor());
        assertEquals(50.5, photo.getPixelPos().x, 0.6);
        JTable table = table(GroundPhotoManagerToolView.ID);
        // Column 3 of the ground photo table shows the placemark's name.
        assertEquals("ground_photo_1", table.getValueAt(0, 3));
        TestApp.onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            button(GroundPhotoManagerToolView.ID, "Remove").doClick();
            return null;
        });
        assertEquals(0, table.getRowCount());
        TestApp.close(view);
    }

    @Test
    public void theOverlayCommandsHideAndShowAnnotationsAndGroundPhotos() throws Exception {
        ProductSceneView view = show("overlays", false);
        // Each command toggles its overlay, and overlays start out shown. Run twice, the command
        // must first hide the overlay and then show it again. Both runs and reads happen inside
        // one event-thread call.
        for (String id : new String[]{"showAnnotationOverlay", "showGroundPhotoOverlay"}) {
            boolean[] shown = TestApp.onEdt(() -> {
                boolean[] states = new boolean[2];
                for (int i = 0; i < 2; i++) {
                    app.getCommandManager().getExecCommand(id).execute(null);
                    states[i] = id.contains("Annotation") ? view.isAnnotationOverlayEnabled() : view.isGroundPhotoOverlayEnabled();
                }
                return states;
            });
            assertFalse(id + " hides", shown[0]);
            assertTrue(id + " shows again", shown[1]);
        }
        TestApp.close(view);
    }

    @Test
    public void aRectangleDrawnIntoANewAnnotationLayerIsListedInTheAnnotationTables() throws Exception {
        ProductSceneView view = show("figures", false);
        // The annotations window is opened before the layer exists, so the test shows that a layer
        // added later reaches it.
        table(AnnotationsToolView.ID);
        // The command adds vector data node annotation_1 with collection type annotation, as the
        // next lines assert.
        TestApp.run("createAnnotationDataNode");
        VectorDataNode node = view.getProduct().getVectorDataGroup().get("annotation_1");
        assertEquals("annotation", node.getCollectionType());
        // A drag from (10, 10) to (40, 30) spans 30 x 20 pixels. The rectangle has five points
        // because its ring closes on the first corner.
        drag(view, "drawAnnotationRectangleTool", at(10, 10), at(40, 30));
        SimpleFeature feature = TestApp.waitFor(() -> node.getFeatureCollection().toArray().length == 1
                ? (SimpleFeature) node.getFeatureCollection().toArray()[0] : null);
        assertNotNull("rectangle drawn", feature);
        Envelope envelope = ((Geometry) feature.getDefaultGeometry()).getEnvelopeInternal();
        assertEquals(30, envelope.getWidth(), 1);
        assertEquals(20, envelope.getHeight(), 1);
        assertEquals(5, ((Geometry) feature.getDefaultGeometry()).getNumPoints());
        // The ROI table is opened too, before the annotations table is read.
        JTable roiTable = table(ROITableToolView.ID);
        JTable current = table(AnnotationsToolView.ID);
        assertEquals(1, current.getRowCount());
        // Column 4 holds the layer's name.
        assertEquals("annotation_1", current.getValueAt(0, 4));
        assertEquals("the selected layer's row is selected", 0, current.getSelectedRow());
        // the pop-up menu copies the selected rows
        TestApp.onEdt(() -> {
            // A right-button press with popupTrigger set opens the table's pop-up menu. Its item
            // is then looked up in every window as a showing item whose text starts with Copy
            // selected.
            current.dispatchEvent(new MouseEvent(current, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        JMenuItem copy = TestApp.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                for (JMenuItem item : TestApp.components(window, JMenuItem.class)) {
                    if (item.isShowing() && item.getText().startsWith("Copy selected")) {
                        return item;
                    }
                }
            }
            return null;
        });
        assertNotNull("pop-up menu", copy);
        // The menu is hidden after the click so it does not stay open into later tests.
        TestApp.onEdt(() -> {
            copy.doClick();
            ((JPopupMenu) copy.getParent()).setVisible(false);
            return null;
        });
        // The copied row holds the product name, the type Graphic, two zero columns and the layer
        // name, separated by tabs.
        assertEquals("figures\tGraphic\t0\t0\tannotation_1\n", clipboard());
        assertNotNull(roiTable);
        TestApp.close(view);
    }

    @Test
    public void annotationTablesOpenedOnAnUnchangedViewListItsLayerAtOnceAndRemoveIt() throws Exception {
        Product product = TestApp.product("listed", 100, 80, false);
        // The layer exists before the view opens, so the tables must list it without any change
        // being made to the view.
        CreateTFDataNodeAction.createDefaultVectorDataNode(product, "annotation_1", "Annotation 1")
                .setCollectionType(CreateAnnotationDataNodeAction.TYPE_ANNOTATION);
        ProductSceneView view = TestApp.showView(product);
        assertEquals(1, table(AnnotationsToolView.ID).getRowCount());
        JTable roiTable = table(ROITableToolView.ID);
        assertEquals("annotation_1", roiTable.getValueAt(0, 4));
        TestApp.onEdt(() -> {
            roiTable.setRowSelectionInterval(0, 0);
            // The ROI table's removeButton deletes the selected layer from the product itself.
            TestApp.named((Container) app.getPage().getToolView(ROITableToolView.ID).getControl(), AbstractButton.class,
                    "removeButton").doClick();
            return null;
        });
        assertFalse(product.getVectorDataGroup().contains("annotation_1"));
        TestApp.close(view);
    }

    @Test
    public void aLayerRemovedInTheAnnotationsWindowLeavesItsTable() throws Exception {
        Product product = TestApp.product("unlisted", 100, 80, false);
        CreateTFDataNodeAction.createDefaultVectorDataNode(product, "annotation_1", "Annotation 1")
                .setCollectionType(CreateAnnotationDataNodeAction.TYPE_ANNOTATION);
        ProductSceneView view = TestApp.showView(product);
        JTable table = table(AnnotationsToolView.ID);
        TestApp.onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            // The same removeButton name is used inside the annotations window's control.
            TestApp.named((Container) app.getPage().getToolView(AnnotationsToolView.ID).getControl(), AbstractButton.class,
                    "removeButton").doClick();
            return null;
        });
        assertFalse(product.getVectorDataGroup().contains("annotation_1"));
        // The annotations table must drop the row once its layer is gone.
        assertEquals("the removed layer is no longer listed", 0, table.getRowCount());
        TestApp.close(view);
    }
}
