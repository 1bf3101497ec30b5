/*
 * Command that opens the mask statistics tool view on the application page; it is enabled while
 * any product is selected.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.roi.MaskStatisticsToolView;

public class MaskStatisticsAction  extends ExecCommand {

    /**
     * The ID of the tool view associated with this command.
     */
    public static String ID = MaskStatisticsToolView.ID;

    @Override
    public void actionPerformed(final CommandEvent event) {
        LDatApp.getApp().getPage().showToolView(ID);
    }

    /**
     * Needs only a selected product; no scene view has to be open.
     */
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProduct() != null);
    }




}
