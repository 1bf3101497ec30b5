/*
 * Opens the pixel-info tool view from a command, and allows the command only while a product is
 * selected. The tool view is shown through the LDatApp page, while the enable check reads the
 * selection from VisatApp.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.pixelinfo.PixelInfoToolView;
import org.esa.leoworks.ldat.LDatApp;

public class PixelInfoAction extends ExecCommand {

	/**
	 * Reuses the tool view's own ID, so the page can find the view by this value.
	 */
	public static String ID = PixelInfoToolView.ID;

	@Override
	public void actionPerformed(CommandEvent event) {
		LDatApp.getApp().getPage().showToolView(ID);
	}
	
	@Override
    public void updateState(CommandEvent event) {
        // Re-evaluated on each state update: for example, closing the last selected product turns
        // the command off.
        setEnabled(VisatApp.getApp().getSelectedProduct() != null);
    }

}
