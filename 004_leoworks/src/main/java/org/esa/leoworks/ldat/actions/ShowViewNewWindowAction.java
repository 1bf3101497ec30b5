/*
 * Opens the selected node in a new frame by setting openInNew before delegating to ShowViewAction.
 * It is enabled whenever a product is selected, even when no scene view is open.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.visat.VisatApp;

public class ShowViewNewWindowAction extends ShowViewAction {

    @Override
    public void actionPerformed(final CommandEvent event) {

        setOpenInNew(true);

        super.actionPerformed(event);
    }


    @Override
    public void updateState(final CommandEvent event) {

        Product product = VisatApp.getApp().getSelectedProduct();
        final boolean enabled = product != null;
        setEnabled(enabled);
    }
}
