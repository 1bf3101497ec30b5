/*
 * Command that opens the framework's colour manipulation tool view whenever a product scene view
 * is selected.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.imageinfo.ColorManipulationToolView;
import org.esa.leoworks.ldat.LDatApp;

public class ColorManipulationAction  extends ExecCommand {

    public static String ID = ColorManipulationToolView.ID;

    /**
     * Shows the colour manipulation tool view.
     *
     * @param event The command event.
     */
    @Override
    public void actionPerformed(CommandEvent event) {
        LDatApp.getApp().getPage().showToolView(ID);
    }

    /**
     * The view works on the displayed raster, so the command is disabled when no scene view is
     * selected.
     */
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProductSceneView()!=null);
    }
}
