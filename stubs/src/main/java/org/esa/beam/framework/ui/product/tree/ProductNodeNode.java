package org.esa.beam.framework.ui.product.tree;

import org.esa.beam.framework.datamodel.ProductNode;

/**
 * Stand-in for the framework's product tree node: the node of a product tree that shows a product
 * node.
 */
public class ProductNodeNode {

    private final ProductNode productNode;

    public ProductNodeNode(ProductNode productNode) {
        this.productNode = productNode;
    }

    public ProductNode getProductNode() {
        return productNode;
    }

    @Override
    public String toString() {
        return productNode.getName();
    }
}
