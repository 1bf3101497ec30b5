/*
 * Opens the GCP manager tool view, used here for image registration, and allows the command only
 * while VisatApp has a selected product.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.placemark.gcp.GcpManagerToolView;
import org.esa.leoworks.ldat.LDatApp;

public class RegistrationI2MAction extends ExecCommand {

	/**
	 * Set to the GCP manager view's ID, which is the key passed to showToolView below.
	 */
	public static String ID = GcpManagerToolView.ID;
	@Override 
	public void actionPerformed(CommandEvent event) {  
		LDatApp.getApp().getPage().showToolView(ID);
	}
	@Override
	public void updateState(CommandEvent event) {
        // With no selected product the command is disabled, so the view cannot be opened without
        // data.
        setEnabled(VisatApp.getApp().getSelectedProduct() != null);
    }
	
}
