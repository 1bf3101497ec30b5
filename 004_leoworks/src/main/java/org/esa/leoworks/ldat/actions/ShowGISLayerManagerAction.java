/*
 * Shows the main GIS layer-manager tool view and allows the command only when the preference
 * "app.ui.level" is "ADVANCED", compared ignoring case.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.layermanager.MainLayerManagerToolView;

public class ShowGISLayerManagerAction extends ExecCommand {

	@Override
	public void actionPerformed(CommandEvent event) {
		// The tool view is addressed by the class's fully qualified name rather than by an ID
		// constant.
		LDatApp.getApp().getPage().showToolView(MainLayerManagerToolView.class.getName());
	}

	public void updateState(CommandEvent event) {
		// The preference is read on every state update, so changing the UI level takes effect at
		// the next update; for example, "advanced" also enables the command.
		final boolean isAdvancedMode = VisatApp.getApp().getPreferences()
				.getPropertyString("app.ui.level").equalsIgnoreCase("ADVANCED");
		VisatApp.getApp().getSelectedProductSceneView();
		setEnabled(isAdvancedMode);
	}
	
}
