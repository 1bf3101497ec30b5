package org.esa.beam.framework.ui;

import java.awt.Window;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductManager;
import org.esa.beam.framework.ui.product.ProductSceneView;

/**
 * Stand-in for the framework's view of the running application that commands and dialogs are
 * given.
 */
public interface AppContext {

    Window getApplicationWindow();

    ProductManager getProductManager();

    Product getSelectedProduct();

    ProductSceneView getSelectedProductSceneView();

    void handleError(String message, Throwable t);
}
