/*
 * Opens the feature-info tool view after switching off feature selection on the registered
 * "layerSelectFeatures" command, if there is one. The command is enabled only when the selected
 * product's type is "shapefile", compared ignoring case.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.featureinfo.FeatureInfoToolView;
import org.esa.leoworks.toolviews.layermanager.actions.SelectFeaturesAction;

public class ShowFeatureInfoAction extends ExecCommand {

	public static String ID = FeatureInfoToolView.ID;
	
	@Override
	public void actionPerformed(CommandEvent event) {
		
		try {
			// A missing command yields null and is skipped; a command of another type fails the
			// cast, and that exception is caught below.
			Command cmd = LDatApp.getApp().getCommandManager().getCommand("layerSelectFeatures");
			if(cmd != null){
				((SelectFeaturesAction) cmd).disableSelection();
			}
		} 
		catch (Exception e1) {
			// The stack trace is printed and execution goes on, so the tool view is still shown
			// when switching off selection fails.
			e1.printStackTrace();
		}
		LDatApp.getApp().getPage().showToolView(ID);
		
	}

	public void updateState(CommandEvent event) {
		Product p = VisatApp.getApp().getSelectedProduct();
		
		if(p == null ){
			setEnabled(false);
		}
		else{
			String type = p.getProductType();
			// Case-insensitive match: a type of "SHAPEFILE" or "Shapefile" also enables the
			// command.
			if(type.equalsIgnoreCase(("shapefile"))){
				setEnabled(true);
			}
			else{
				setEnabled(false);
			}
		}
		
	}
	
}
