package org.esa.beam.framework.ui.product;

import java.io.File;

import javax.swing.JFileChooser;

import org.esa.beam.framework.dataio.ProductSubsetDef;
import org.esa.beam.framework.datamodel.Product;

/**
 * Stand-in for the host's file chooser for saving a product: it proposes the product's name as
 * the file name; it offers no subset, so the whole product is saved.
 */
public class ProductFileChooser extends JFileChooser {

    public ProductFileChooser(String title, Product product) {
        setDialogTitle(title);
        setDialogType(SAVE_DIALOG);
        setProduct(product);
    }

    public void setProduct(Product product) {
        setSelectedFile(new File(product.getName() + ".dim"));
    }

    /** No subset is offered, so none is left to clear. */
    public void clearProductSubsetDef() {
    }

    /** Null: the whole product. */
    public ProductSubsetDef getProductSubsetDef() {
        return null;
    }
}
