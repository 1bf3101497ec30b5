/*
 * A command that looks up the exec command registered under "showGISView" and is enabled only
 * while a product is selected.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;

public class ShowGISViewAction extends ExecCommand {
	public static String ID = "showGISView";

	@Override
	public void actionPerformed(CommandEvent event) {
		// Asks the command manager for the exec command with this action's own ID; the returned
		// command is not used.
		LDatApp.getApp().getCommandManager().getExecCommand(ID);
	}

	@Override
	public void updateState(CommandEvent event) {
		setEnabled(VisatApp.getApp().getSelectedProduct() != null);
	}

}
