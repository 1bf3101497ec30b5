/*
 * Command that opens the products tool view on the LDat application's page; it is always enabled.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.ProductsToolView;

public class ShowProductsToolViewAction extends ExecCommand {

    /**
     * Public, mutable static copy of ProductsToolView.ID; actionPerformed reads it on each call.
     */
    public static String ID = ProductsToolView.ID;

    @Override
    public void actionPerformed(CommandEvent event) {
        LDatApp.getApp().getPage().showToolView(ShowProductsToolViewAction.ID);
    }

    @Override
    public void updateState(CommandEvent event) {
        // The result is discarded, so the enabled state never depends on the selected view.
        VisatApp.getApp().getSelectedProductSceneView();
        boolean enabled = true;
        setEnabled(enabled);
    }
}
