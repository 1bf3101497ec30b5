package org.esa.beam.visat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;

/**
 * Stand-in for the host's close command: closes the selected product.
 */
public class CloseProductAction extends ExecCommand {

    @Override
    public void actionPerformed(CommandEvent event) {
        // Closes without the host's prompt to save modified products.
        VisatApp.getApp().closeProduct(VisatApp.getApp().getSelectedProduct());
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProduct() != null);
    }
}
