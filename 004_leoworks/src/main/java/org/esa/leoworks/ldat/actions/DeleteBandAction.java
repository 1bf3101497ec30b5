package org.esa.leoworks.ldat.actions;

import javax.swing.JInternalFrame;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;

/**
 * Deletes the selected band unless an open viewer shows it.
 */
public class DeleteBandAction extends ExecCommand {

    /**
     * Removes the selected band from its product unless it is shown in an open viewer.
     *
     * @param event The command event.
     */
    @Override
    public void actionPerformed(CommandEvent event) {
        ProductNode node = VisatApp.getApp().getSelectedProductNode();
        // Any other kind of node is silently ignored.
        if(node instanceof Band) {
            final JInternalFrame[] frame = VisatApp.getApp().findInternalFrames((Band)node);
            // A band shown in any internal frame cannot be removed, so that no open viewer loses
            // its band.
            if (frame != null && frame.length > 0) {
                VisatApp.getApp().showInfoDialog(
                        "You cannot delete this band, is in use. " +
                                "Close the viewer that are using this band and then try again.",null);
            } else {
                // Removes from the selected product, which must be the band's owner.
                VisatApp.getApp().getSelectedProduct().removeBand((Band)node);
            }
        }

    }

    /**
     * Enables this command if a band of a selected product is selected.
     *
     * @param event The event which caused this method call.
     */
    public void updateState(CommandEvent event) {
        // Is something selected?
        setEnabled(VisatApp.getApp().getSelectedProduct()!=null && VisatApp.getApp().getSelectedProductNode() instanceof Band);
    }
}
