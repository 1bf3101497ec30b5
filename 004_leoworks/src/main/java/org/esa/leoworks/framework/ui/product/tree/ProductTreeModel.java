package org.esa.leoworks.framework.ui.product.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductManager;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeListener;

/**
 * Tree model of the open products: below the root, each product of the product manager with its
 * bands and then its feature data nodes. Any change to the products rebuilds the tree.
 */
public class ProductTreeModel implements TreeModel {

    private static final String ROOT = "Products";

    private final ProductManager productManager;
    private final List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();
    private final ProductNodeListener nodeListener = new ProductNodeListener() {
        public void nodeChanged(ProductNodeEvent event) {
            fireStructureChanged();
        }

        public void nodeDataChanged(ProductNodeEvent event) {
        }

        public void nodeAdded(ProductNodeEvent event) {
            fireStructureChanged();
        }

        public void nodeRemoved(ProductNodeEvent event) {
            fireStructureChanged();
        }
    };

    public ProductTreeModel(ProductManager productManager) {
        this.productManager = productManager;
        for (Product product : productManager.getProducts()) {
            product.addProductNodeListener(nodeListener);
        }
        productManager.addListener(new ProductManager.Listener() {
            public void productAdded(ProductManager.Event event) {
                event.getProduct().addProductNodeListener(nodeListener);
                fireStructureChanged();
            }

            public void productRemoved(ProductManager.Event event) {
                event.getProduct().removeProductNodeListener(nodeListener);
                fireStructureChanged();
            }
        });
    }

    public Object getRoot() {
        return ROOT;
    }

    public Object getChild(Object parent, int index) {
        return children(parent).get(index);
    }

    public int getChildCount(Object parent) {
        return children(parent).size();
    }

    public boolean isLeaf(Object node) {
        return node != ROOT && !(node instanceof Product);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public int getIndexOfChild(Object parent, Object child) {
        return children(parent).indexOf(child);
    }

    public void addTreeModelListener(TreeModelListener listener) {
        listeners.add(listener);
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        listeners.remove(listener);
    }

    private List<ProductNode> children(Object parent) {
        List<ProductNode> children = new ArrayList<ProductNode>();
        if (parent == ROOT) {
            for (Product product : productManager.getProducts()) {
                children.add(product);
            }
        } else if (parent instanceof Product) {
            Product product = (Product) parent;
            for (int i = 0; i < product.getNumBands(); i++) {
                children.add(product.getBandAt(i));
            }
            for (int i = 0; i < product.getFeatureDataGroup().getNodeCount(); i++) {
                children.add(product.getFeatureDataGroup().get(i));
            }
        }
        return children;
    }

    private void fireStructureChanged() {
        TreeModelEvent event = new TreeModelEvent(this, new Object[]{ROOT});
        for (TreeModelListener listener : new ArrayList<TreeModelListener>(listeners)) {
            listener.treeStructureChanged(event);
        }
    }
}
