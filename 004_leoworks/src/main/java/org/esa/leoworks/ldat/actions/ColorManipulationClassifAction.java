/*
 * Command that opens the LEOWorks colour manipulation tool view for classifications. Unlike the
 * plain colour command, its enabling depends on a selected product rather than a scene view.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.imageinfo.ColorManipulationClassifToolView;

public class ColorManipulationClassifAction   extends ExecCommand {

    public static String ID = ColorManipulationClassifToolView.ID;

    /**
     * Shows the classification colour manipulation tool view.
     *
     * @param event The command event.
     */
    @Override
    public void actionPerformed(CommandEvent event) {
        LDatApp.getApp().getPage().showToolView(ID);
    }

    /**
     * Enabled for any selected product, even when no scene view is open.
     */
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProduct()!=null);
    }
}
