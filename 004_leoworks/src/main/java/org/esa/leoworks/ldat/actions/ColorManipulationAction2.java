package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.beam.visat.toolviews.imageinfo.ColorManipulationToolView;

public class ColorManipulationAction2  extends ExecCommand {

    /**
     * Uses the ID of the framework's colour manipulation tool view.
     */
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
     * Enabled whenever a product is selected, even without an open scene view.
     */
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProduct() != null);
    }
}
