/*
 * Tests the commands that show a band in a scene view, the rule that a band or product shown in a
 * view can be neither deleted nor closed, and the products tree. Each test adds its own 8 x 6
 * product with two bands to one shared application. openView selects a band, runs a command and
 * waits until a further frame for that band appears. Commands that show a modal dialog are started
 * with invokeLater, so that the test thread can close that dialog by its title. Once the view is
 * closed, the same command is run again and must succeed.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Products, their bands in scene views, and the rules that protect what a view shows.
 */
public class ProductsAndViewsTest {

    private static LDatApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
    }

    /**
     * Each test passes its own name, since all of them add products to the same running
     * application.
     */
    private static Product addProduct(String name) throws Exception {
        Product product = new Product(name, "test", 8, 6);
        product.addBand(new Band("b1", ProductData.TYPE_UINT8, 8, 6));
        product.addBand(new Band("b2", ProductData.TYPE_UINT8, 8, 6));
        return TestApp.add(product);
    }

    /** Selects the band and runs the command, then waits for the band's new view. */
    private static JInternalFrame openView(String commandId, Band band) throws Exception {
        // Counting the band's frames first keeps a view that is already open from passing as the
        // new one. The wait ends only once the count has grown.
        int before = app.findInternalFrames(band).length;
        TestApp.onEdt(() -> {
            // Selection and command run in one task on the event thread, so the command sees this
            // band as the selected node.
            app.setSelectedProductNode(band);
            app.getCommandManager().getExecCommand(commandId).execute(null);
            return null;
        });
        JInternalFrame[] frames = TestApp.waitFor(() -> {
            JInternalFrame[] found = app.findInternalFrames(band);
            return found.length > before ? found : null;
        });
        assertNotNull(commandId + " opened a view", frames);
        // The last frame found is taken as the new one.
        return frames[frames.length - 1];
    }

    @Test
    public void viewCommandsShowTheBandInASceneView() throws Exception {
        Band band = addProduct("viewed").getBand("b1");
        // Each of the three commands must open a view of this very band with at least one layer.
        // Each frame is closed before the next command runs.
        for (String commandId : new String[]{"showImageView", "showView", "showViewNewWindow"}) {
            JInternalFrame frame = openView(commandId, band);
            ProductSceneView view = (ProductSceneView) frame.getContentPane();
            assertSame(band, view.getRaster());
            assertTrue(view.getRootLayer().getChildren().size() > 0);
            TestApp.close(frame);
        }
    }

    @Test
    public void bandShownInAViewIsNotDeleted() throws Exception {
        Product product = addProduct("deleting");
        Band band = product.getBand("b2");
        JInternalFrame frame = openView("showImageView", band);
        // The refusal shows a modal "Information" dialog, so the command must not be waited on
        // here. closeDialog dismisses it from the test thread.
        SwingUtilities.invokeLater(() -> {
            app.setSelectedProductNode(band);
            app.getCommandManager().getExecCommand("deleteBand").execute(null);
        });
        TestApp.closeDialog("Information");
        assertSame(band, product.getBand("b2"));

        TestApp.close(frame);
        // With the view closed, deletion shows no dialog, so the command can be run and waited on
        // directly.
        TestApp.onEdt(() -> {
            app.setSelectedProductNode(band);
            app.getCommandManager().getExecCommand("deleteBand").execute(null);
            return null;
        });
        assertNull(product.getBand("b2"));
    }

    @Test
    public void productShownInAViewIsNotClosed() throws Exception {
        Product product = addProduct("closing");
        JInternalFrame frame = openView("showImageView", product.getBand("b1"));
        SwingUtilities.invokeLater(() -> app.closeProduct(product));
        TestApp.closeDialog("Cannot close");
        // The product is still in the manager after the "Cannot close" dialog, since its index is
        // not −1.
        assertTrue(app.getProductManager().getProductIndex(product) >= 0);

        TestApp.close(frame);
        TestApp.onEdt(() -> {
            app.closeProduct(product);
            return null;
        });
        assertEquals(-1, app.getProductManager().getProductIndex(product));
    }

    @Test
    public void productsWindowShowsProductsAndTheirBands() throws Exception {
        Product product = addProduct("listed");
        // The products tool view is fetched on the event thread right after the command shows it,
        // and handed back to the test thread.
        ProductsToolView toolView = TestApp.onEdt(() -> {
            app.getCommandManager().getExecCommand("showProductToolView").execute(null);
            return (ProductsToolView) VisatApp.getApp().getPage().getToolView(ProductsToolView.ID);
        });
        TreeModel model = toolView.getProductTree().getModel();
        Object root = model.getRoot();
        // TreeModel returns −1 for a node that is not a child, so index >= 0 means the product is
        // listed under the root.
        int index = model.getIndexOfChild(root, product);
        assertTrue(index >= 0);
        assertEquals(2, model.getChildCount(product));
        assertSame(product.getBand("b2"), model.getChild(product, 1));
        // The tree model follows the product: removing band b1 leaves one child.
        TestApp.onEdt(() -> product.removeBand(product.getBand("b1")));
        assertEquals(1, model.getChildCount(product));
    }
}
