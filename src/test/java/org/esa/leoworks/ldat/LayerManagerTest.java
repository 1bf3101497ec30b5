/*
 * Drives the layer manager of a scene view as a user would: a command shows the tool view, a layer
 * is picked in its CheckBoxTree, and a button is clicked by its tool tip. Each test then checks
 * the view's root layer list, the tree rows or the layers' visibility. The program is started once
 * for the class, while every test gets a fresh view with three layers, closed again afterwards.
 * Swing state is only touched through TestApp.onEdt or SwingUtilities, and a further empty onEdt
 * call waits until the events queued by a click have run.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import com.bc.ceres.glayer.Layer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.bc.ceres.glayer.support.ImageLayer;
import com.jidesoft.swing.CheckBoxTree;

import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.product.VectorDataCollectionLayer;
import org.esa.beam.visat.toolviews.layermanager.LayerEditorToolView;
import org.esa.beam.visat.toolviews.layermanager.LayerManagerToolView;
import org.esa.leoworks.ldat.actions.CreateTFDataNodeAction;
import org.esa.leoworks.toolviews.layermanager.AbstractLayerManagerToolView;
import org.esa.leoworks.toolviews.layermanager.MainLayerManagerToolView;
import org.esa.leoworks.toolviews.vector.process.ShapefileFeaturesTest;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.referencing.CRS;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * The layer manager of a scene view: its tree, its check boxes and the commands on its buttons.
 */
public class LayerManagerTest {

    /**
     * Shared by all tests, so state set on it, such as the UI level preference, carries over to
     * later tests.
     */
    private static LDatApp app;
    private ProductSceneView view;
    /**
     * The layer the view is created with, taken before the two image layers are added.
     */
    private Layer base;
    private ImageLayer small;
    private ImageLayer top;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
    }

    /** A view of an 8 x 6 band with two more layers on top: top, small (4 x 3), base. */
    @Before
    public void openView() throws Exception {
        // An 8 x 6 product without geocoding, as the false flag gives.
        view = TestApp.showView(TestApp.product("layered", 8, 6, false));
        // Taken before any layer is added, so index 0 is the view's own layer; the assertions
        // below expect each added layer ahead of the earlier ones, giving the order top, small,
        // base.
        base = view.getRootLayer().getChildren().get(0);
        small = addLayer("small", 4, 3);
        top = addLayer("top", 8, 6);
    }

    private ImageLayer addLayer(String name, int width, int height) throws Exception {
        // The image size is the layer's extent, so small covers 4 x 3 of the 8 x 6 scene.
        ImageLayer layer = new ImageLayer(new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY));
        layer.setName(name);
        TestApp.onEdt(() -> {
            view.getSceneImage().addCustomLayer(null, layer);
            return null;
        });
        return layer;
    }

    @After
    public void closeView() throws Exception {
        TestApp.close(view);
    }

    /**
     * The command and the tool view lookup both run on the event thread; the view is found by id
     * only after the command has shown it.
     */
    private static AbstractLayerManagerToolView showManager(String commandId, String toolViewId) throws Exception {
        return TestApp.onEdt(() -> {
            app.getCommandManager().getExecCommand(commandId).execute(null);
            return (AbstractLayerManagerToolView) app.getPage().getToolView(toolViewId);
        });
    }

    private static CheckBoxTree tree(AbstractLayerManagerToolView manager) {
        // Relies on the tree being the first component of the tool view's content.
        return (CheckBoxTree) manager.getContent().getComponent(0);
    }

    /**
     * Reads only the root's direct children, in model order, which is top first.
     */
    private static List<Object> rows(CheckBoxTree tree) {
        Object[] rows = new Object[tree.getModel().getChildCount(tree.getModel().getRoot())];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = tree.getModel().getChild(tree.getModel().getRoot(), i);
        }
        return Arrays.asList(rows);
    }

    /** Picks the layer in the tree, then clicks the button with that tool tip (on the event thread). */
    private static void pick(AbstractLayerManagerToolView manager, Layer layer, String toolTip) {
        CheckBoxTree tree = tree(manager);
        // The child index is used as the row, which holds while the root row is hidden and no row
        // above is expanded.
        tree.setSelectionRow(rows(tree).indexOf(layer));
        for (Component c : manager.getButtonContent().getComponents()) {
            // Every button with a matching tool tip is clicked, and each component of the button
            // panel is cast to AbstractButton.
            if (toolTip.equals(((AbstractButton) c).getToolTipText())) {
                ((AbstractButton) c).doClick();
            }
        }
    }

    private static void click(AbstractLayerManagerToolView manager, Layer layer, String toolTip) throws Exception {
        TestApp.onEdt(() -> {
            pick(manager, layer, toolTip);
            return null;
        });
        // An empty task queued after the click returns only once the events the click queued have
        // run.
        TestApp.onEdt(() -> null);
    }

    @Test
    public void treeListsTheViewsLayersAndItsCheckBoxesHideAndShowThem() throws Exception {
        CheckBoxTree tree = tree(showManager("showMainLayerManager", LayerManagerToolView.class.getName()));
        assertEquals(Arrays.asList(top, small, base), rows(tree));
        // Tree paths run from the root "ROOT" to the layer; a selected path is a checked box.
        assertTrue(tree.getCheckBoxTreeSelectionModel().isPathSelected(new TreePath(new Object[]{"ROOT", small})));

        TreePath path = new TreePath(new Object[]{"ROOT", small});
        // Unchecking the box must hide the layer, and checking it again show it.
        TestApp.onEdt(() -> {
            tree.getCheckBoxTreeSelectionModel().removeSelectionPath(path);
            return null;
        });
        assertFalse(small.isVisible());
        TestApp.onEdt(() -> {
            tree.getCheckBoxTreeSelectionModel().addSelectionPath(path);
            return null;
        });
        assertTrue(small.isVisible());
    }

    @Test
    public void closingAnotherViewLeavesTheTreeOfTheViewNowSelected() throws Exception {
        AbstractLayerManagerToolView manager = showManager("showMainLayerManager", LayerManagerToolView.class.getName());
        // A second view is opened and closed; the tree must fall back to the remaining view's
        // layers rather than keep the closed one's.
        TestApp.close(TestApp.showView(TestApp.product("closed", 8, 6, false)));
        TestApp.onEdt(() -> null);
        assertEquals(Arrays.asList(top, small, base), rows(tree(manager)));
    }

    @Test
    public void buttonsMoveRemoveAndZoomToTheLayerPickedInTheTree() throws Exception {
        AbstractLayerManagerToolView manager = showManager("showMainLayerManager", LayerManagerToolView.class.getName());
        List<Layer> layers = view.getRootLayer().getChildren();

        // Each move swaps the layer with its neighbour: top goes from index 0 to 1, giving small,
        // top, base, and top becomes the view's selected layer.
        click(manager, top, "Move selected layer to back");
        assertSame(top, view.getSelectedLayer());
        assertEquals(Arrays.asList(small, top, base), layers);
        // Base at index 2 moves one step forward to index 1, trading places with top.
        click(manager, base, "Move selected layer to front");
        assertEquals(Arrays.asList(small, base, top), layers);

        // A vector data collection layer, not listed in the tree, is passed over.
        VectorDataCollectionLayer collection = new VectorDataCollectionLayer();
        TestApp.onEdt(() -> {
            layers.add(1, collection);
            return null;
        });
        click(manager, small, "Move selected layer to back");
        // With the collection at index 1 the list was small, collection, base, top; small passes
        // over the collection and lands after base, so the collection moves up to index 0.
        assertEquals(Arrays.asList(collection, base, small, top), layers);
        click(manager, small, "Move selected layer to front");
        // Moving forward again swaps small with base only, leaving the collection first.
        assertEquals(Arrays.asList(collection, small, base, top), layers);

        click(manager, small, "Zoom to selected layer extent");
        // The viewport's bounds mapped into model coordinates give the scene area now on screen.
        Rectangle2D shown = view.getViewport().getViewToModelTransform()
                .createTransformedShape(view.getViewport().getViewBounds()).getBounds2D();
        assertTrue(shown.contains(small.getModelBounds()));
        // The zoom must show small's 4 x 3 extent and less than three quarters of the 8 x 6 scene
        // on at least one axis: 0.75 * 8 = 6 and 0.75 * 6 = 4.5.
        assertTrue(shown.getWidth() < 6 || shown.getHeight() < 4.5);

        click(manager, small, "Remove selected layer");
        assertEquals(Arrays.asList(collection, base, top), layers);
        // The collection stays in the layer list but never shows as a tree row.
        assertEquals(Arrays.asList(base, top), rows(tree(manager)));
    }

    @Test
    public void trainingFieldLayerIsCheckedAndZoomedTo() throws Exception {
        // The node is built and filled on the event thread, where the view reacts by adding its
        // layer.
        VectorDataNode water = TestApp.onEdt(() -> {
            VectorDataNode node = CreateTFDataNodeAction.createDefaultVectorDataNode(view.getProduct(), "water", "Water");
            SimpleFeatureBuilder builder = new SimpleFeatureBuilder(node.getFeatureType());
            GeometryFactory factory = new GeometryFactory();
            // The ring is closed by repeating (5, 1); its bounds are x 5 to 7, y 1 to 2, the 2 x 1
            // rectangle checked after the zoom.
            builder.set("geometry", factory.createPolygon(factory.createLinearRing(new Coordinate[]{new Coordinate(5, 1),
                    new Coordinate(7, 1), new Coordinate(7, 2), new Coordinate(5, 1)}), null));
            node.getFeatureCollection().add(builder.buildFeature(null));
            return node;
        });
        // The node's layer is expected first in the root's children, with the node as its source
        // object.
        Layer layer = view.getRootLayer().getChildren().get(0);
        assertSame(water, layer.getSourceObject());
        AbstractLayerManagerToolView manager = showManager("showMainLayerManager", LayerManagerToolView.class.getName());
        assertTrue(tree(manager).getCheckBoxTreeSelectionModel().isPathSelected(new TreePath(new Object[]{"ROOT", layer})));

        click(manager, layer, "Zoom to selected layer extent");
        Rectangle2D shown = view.getViewport().getViewToModelTransform()
                .createTransformedShape(view.getViewport().getViewBounds()).getBounds2D();
        assertTrue(shown.contains(new Rectangle2D.Double(5, 1, 2, 1)));
        assertTrue(shown.getWidth() < 6 || shown.getHeight() < 4.5);
    }

    @Test
    public void baseImageLayerIsNotRemoved() throws Exception {
        AbstractLayerManagerToolView manager = showManager("showMainLayerManager", LayerManagerToolView.class.getName());
        // Queued rather than awaited, because the click shows a modal "Message" dialog that would
        // block the event thread until TestApp.closeDialog closes it.
        SwingUtilities.invokeLater(() -> pick(manager, base, "Remove selected layer"));
        TestApp.closeDialog("Message");
        assertTrue(view.getRootLayer().getChildren().contains(base));
    }

    @Test
    public void shapefileLayerShownOverTheViewIsRemoved() throws Exception {
        AbstractLayerManagerToolView manager = showManager("showMainLayerManager", LayerManagerToolView.class.getName());
        // The view needs geocoding before a shapefile in a projected CRS can be shown over it; the
        // true flag asks GeoTools for x/y axis order.
        view.getProduct().setGeoCoding(TestApp.utm(8, 6));
        SimpleFeatureType type = ShapefileFeaturesTest.type("spots", Point.class, CRS.decode("EPSG:32633", true));
        DefaultFeatureCollection features = FeatureCollections.newCollection();
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
        builder.add(new GeometryFactory().createPoint(new Coordinate(500075, 4999925)));
        features.add(builder.buildFeature(null));
        TestApp.openShapefile(ShapefileFeaturesTest.write(
                new File(Files.createTempDirectory("spots").toFile(), "spots.shp"), type, features), "showView");
        // The view holds base, small and top, so more than three children means the shapefile
        // layer has arrived; it is taken from index 0.
        Layer layer = TestApp.waitFor(() -> view.getRootLayer().getChildren().size() > 3
                ? view.getRootLayer().getChildren().get(0) : null);
        assertTrue(layer instanceof FeatureDataLayer);

        // The click is queued, and waitFor polls, returning null while the layer is still present,
        // so the assertion fails only if it is never removed.
        SwingUtilities.invokeLater(() -> pick(manager, layer, "Remove selected layer"));
        assertNotNull("removed", TestApp.waitFor(() -> view.getRootLayer().getChildren().contains(layer) ? null : layer));
    }

    @Test
    public void layerEditorOpensForTheSelectedLayer() throws Exception {
        AbstractLayerManagerToolView manager = showManager("showMainLayerManager", LayerManagerToolView.class.getName());
        click(manager, small, "Edit style of selected layer");
        // The editor tool view's control must be on screen after the click.
        assertTrue(app.getPage().getToolView(LayerEditorToolView.ID).getControl().isShowing());
    }

    @Test
    public void gisLayerManagerIsOfferedInAdvancedModeOnly() throws Exception {
        TestApp.onEdt(() -> {
            // The preference change takes effect on the command's enabled state only after
            // updateState.
            app.getPreferences().setPropertyString("app.ui.level", "BASIC");
            app.updateState();
            return null;
        });
        assertFalse(app.getCommandManager().getCommand("showGISLayerManager").isEnabled());
        TestApp.onEdt(() -> {
            app.getPreferences().setPropertyString("app.ui.level", "ADVANCED");
            app.updateState();
            return null;
        });
        assertTrue(app.getCommandManager().getCommand("showGISLayerManager").isEnabled());
        AbstractLayerManagerToolView gis = showManager("showGISLayerManager", MainLayerManagerToolView.class.getName());
        // The GIS manager lists the same three layers, top first.
        assertEquals(Arrays.asList(top, small, base), rows(tree(gis)));
        TestApp.onEdt(() -> {
            // The shared program is put back in basic mode for the tests that follow.
            app.getPreferences().setPropertyString("app.ui.level", "BASIC");
            return null;
        });
    }
}
