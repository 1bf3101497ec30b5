/*
 * Command that opens the measurement tool view on the application page; it is enabled only while a
 * product scene view is selected.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.measure.MeasureToolView;

public class MeasureAction extends ExecCommand {

    /**
     * The ID of the tool view associated with this command.
     */
    public static String ID = MeasureToolView.ID;

    @Override
    public void actionPerformed(final CommandEvent event) {
      LDatApp.getApp().getPage().showToolView(ID);
    }

    public void updateState(CommandEvent event) {
        // Unlike the mask statistics command, this needs an open scene view, not just a selected
        // product.
        setEnabled(VisatApp.getApp().getSelectedProductSceneView() != null);
    }

}
