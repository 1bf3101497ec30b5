/*
 * Applies the JAI "invert" operation to the selected product through BEAM's JaiOp and adds the
 * resulting product to the application, with an error dialog when no target product is returned;
 * updateState enables the command only for a selected product with at least one band.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.gpf.operators.common.JaiOp;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;

public class ImageInvertAction extends ExecCommand {
    private Product sourceProduct;
    private Product targetProduct;

    @Override
    public void actionPerformed(final CommandEvent event) {
        sourceProduct = VisatApp.getApp().getSelectedProduct();

            JaiOp op = new JaiOp();
            op.setOperationName("invert");
            op.setSourceProduct(sourceProduct);
            // getTargetProduct builds the operator's output, and a non-null result is added as a
            // separate product.
            targetProduct = op.getTargetProduct();
            if (targetProduct != null) {
                VisatApp.getApp().addProduct(targetProduct);
            } else {
                VisatApp.getApp().showErrorDialog("The transformed product could not be created:\n");
            }
    }

    public void updateState(final CommandEvent event) {
       Product product = VisatApp.getApp().getSelectedProduct();
       // The product must have at least one band, otherwise there is nothing for the operation to
       // invert.
       this.setEnabled(product != null && product.getNumBands() > 0);
   }
}
