package org.esa.beam.framework.ui.product;

import org.esa.beam.framework.datamodel.ProductNode;

/**
 * Stand-in for the framework's product tree listener that ignores every event.
 */
public class ProductTreeListenerAdapter implements ProductTreeListener {

    public void productNodeSelected(ProductNode productNode, int clickCount) {
    }
}
