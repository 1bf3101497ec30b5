/*
 * Opens the classification colour tool view in its report layout for classified images. Invoking
 * it runs ColorManipulationClassifAction first, then fetches that tool view from the page and
 * calls hideForReport on its form. The command is enabled only when the selected scene view shows
 * a Band with an index coding.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.imageinfo.ColorManipulationClassifToolView;

public class ShowClasifReportAction extends ExecCommand {

	/**
	 * Holds the classification colour tool view's ID, the same key used in the getToolView call.
	 */
	public static String ID = ColorManipulationClassifToolView.ID;
	
	@Override 
	public void actionPerformed(CommandEvent event) {  
		// The helper action is executed before the lookup, so the tool view is fetched only after
		// that action has run.
		ColorManipulationClassifAction cma= new ColorManipulationClassifAction();
		cma.execute();
		
		// The result is cast and used without a null check.
		ColorManipulationClassifToolView cmtv  =  (ColorManipulationClassifToolView)LDatApp.getApp().getPage().getToolView(ColorManipulationClassifToolView.ID);
		
		cmtv.colorManipulationForm. hideForReport();
	}

	@Override
	public void updateState(CommandEvent event) {
		 final ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
		 boolean enabled = false;
		 enabled = isDiscrete1BandImage(view);
		 setEnabled(enabled);
	}
	
	/**
	 * Same test as in the legend action: true only when the raster is a Band whose index coding is
	 * non-null; a null view or raster gives false.
	 */
	private boolean isDiscrete1BandImage(final ProductSceneView psv){
		if(psv == null || psv.getRaster() == null){
			return false;
		}
		if(psv.getRaster() instanceof Band){
			// check that IndexCoding != null
			return ((Band)psv.getRaster()).getIndexCoding() != null;
		}
		else{
			return false;
		}
	}
	
}
