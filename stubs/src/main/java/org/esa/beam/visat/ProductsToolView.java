package org.esa.beam.visat;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.ui.application.support.AbstractToolView;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductTreeListenerAdapter;
import org.esa.leoworks.framework.ui.product.tree.ProductTree;
import org.esa.leoworks.framework.ui.product.tree.ProductTreeModel;

/**
 * Stand-in for the host's products window: a tree of the open products. A click selects a node in
 * the application; a double click on a raster opens it in a view through "showImageView".
 */
public class ProductsToolView extends AbstractToolView {

    public static final String ID = ProductsToolView.class.getName();

    private ProductTree productTree;

    @Override
    protected JComponent createControl() {
        initProductTree();
        return new JScrollPane(productTree);
    }

    public ProductTree constructProductTree() {
        return new ProductTree();
    }

    public ProductTreeModel constructProductTreeModel() {
        return new ProductTreeModel(VisatApp.getApp().getProductManager());
    }

    /** Creates the tree and its model and listens to its clicks. */
    public void initProductTree() {
        productTree = constructProductTree();
        productTree.setModel(constructProductTreeModel());
        productTree.addProductTreeListener(new ProductTreeListenerAdapter() {
            @Override
            public void productNodeSelected(ProductNode productNode, int clickCount) {
                VisatApp.getApp().setSelectedProductNode(productNode);
                if (clickCount == 2 && productNode instanceof RasterDataNode) {
                    ExecCommand command = VisatApp.getApp().getCommandManager().getExecCommand("showImageView");
                    command.execute(clickCount);
                }
            }
        });
    }

    public ProductTree getProductTree() {
        return productTree;
    }
}
