/*
 * Replaces the framework's products tool view with the LEOWorks product tree and tree model, which
 * is built over the application's product manager. After the base class has initialised the tree,
 * a listener is attached that reacts to feature data nodes. For those nodes it updates the
 * application selection, and on a double-click it runs the "showImageView" command.
 */
package org.esa.leoworks.ldat;

import javax.swing.JInternalFrame;

import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.product.ProductTreeListenerAdapter;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.framework.ui.product.tree.ProductTree;
import org.esa.leoworks.framework.ui.product.tree.ProductTreeModel;

public class ProductsToolView extends org.esa.beam.visat.ProductsToolView {
    @Override
    public ProductTree constructProductTree() {
        return new ProductTree();
    }

    @Override
    public ProductTreeModel constructProductTreeModel() {
        return new ProductTreeModel(LDatApp.getApp().getProductManager());
    }

    @Override
    public void initProductTree() {
        super.initProductTree();

        // The listener is added after super.initProductTree, because getProductTree is expected to
        // return the tree built there.
        getProductTree().addProductTreeListener(new HandlerEvents());
    }

    private class HandlerEvents extends ProductTreeListenerAdapter {
        /**
         * Overridden with an empty body, so removing a product triggers no action here.
         */
        public void productRemoved(Product product) { }

        public void productNodeSelected(ProductNode productNode, int clickCount) {
            // Only FeatureData nodes are handled, and selecting them also sets the application's
            // selected node on single clicks.
            if(productNode instanceof FeatureData) {
                VisatApp.getApp().setSelectedProductNode(productNode);

                ProductSceneView sceneView = null;

                JInternalFrame[] jif = VisatApp.getApp().getAllInternalFrames();
                JInternalFrame selected = null;

                // The scan picks the first visible internal frame in the order the application
                // returns them.
                for(int i = 0; i < jif.length; i++) {
                    if(jif[i].isVisible()) {
                        selected = jif[i];
                        break;
                    }
                }

                // if something is selected and it has the proper contant pane
                if (selected != null) {
                    Object o = selected.getContentPane();
                    if(o instanceof ProductSceneView) {
                        sceneView = (ProductSceneView) o;
                    }
                }

                // A double-click passes the click count on to the command registered under
                // "showImageView".
                if(clickCount == 2) {
                    ExecCommand command = VisatApp.getApp().getCommandManager().getExecCommand("showImageView");
                    command.execute(clickCount);
                }
            }
        }
    }
}
