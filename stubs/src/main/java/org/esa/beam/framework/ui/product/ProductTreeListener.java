package org.esa.beam.framework.ui.product;

import org.esa.beam.framework.datamodel.ProductNode;

/**
 * Stand-in for the framework's listener to a product tree.
 */
public interface ProductTreeListener {

    /**
     * A node, a product included, was clicked.
     *
     * @param clickCount 1 for a click, 2 for a double click
     */
    void productNodeSelected(ProductNode productNode, int clickCount);
}
