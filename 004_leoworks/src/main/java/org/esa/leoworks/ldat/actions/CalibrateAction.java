package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.placemark.gcp.CalibrateToolView;

public class CalibrateAction  extends ExecCommand {

    /**
     * Must equal the tool view's own ID so that showToolView finds it.
     */
    public static String ID = CalibrateToolView.ID;

    /**
     * Shows the calibration tool view.
     *
     * @param event The command event.
     */
    @Override
    public void actionPerformed(CommandEvent event) {
        LDatApp.getApp().getPage().showToolView(ID);
    }

    /**
     * Enables this command if a scene view is open and a product is selected.
     *
     * @param event The event which caused this method call.
     */
    public void updateState(CommandEvent event) {
        // Needs both a selected scene view and a selected product.
        if(VisatApp.getApp().getSelectedProductSceneView() == null) {
            setEnabled(false);
            return;
        }
        setEnabled(VisatApp.getApp().getSelectedProduct() != null);
    }
}
