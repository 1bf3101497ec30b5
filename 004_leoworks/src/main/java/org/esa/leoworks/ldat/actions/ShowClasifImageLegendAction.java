/*
 * Shows the image-legend tool view in a legend-only layout for classified images. The command is
 * enabled only when the selected scene view displays a Band that carries an index coding. Invoking
 * it first shows the tool view, then looks it up and calls hideForLegend on its form.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.imageinfo.ImageLegendToolView;

public class ShowClasifImageLegendAction extends ExecCommand {
	
	@Override
	public void actionPerformed(CommandEvent event) {
		
		// Showing comes before the getToolView lookup, so the view has been opened when it is cast
		// and its form is used.
		LDatApp.getApp().getPage().showToolView(ImageLegendToolView.ID);
		
		ImageLegendToolView cmtv  =  (ImageLegendToolView)LDatApp.getApp().getPage().getToolView(ImageLegendToolView.ID);
		
		// Switches the legend form to its legend-only layout.
		cmtv.imageLegendForm. hideForLegend();
	}

	@Override
	public void updateState(CommandEvent event) {
		// A null view is allowed here; isDiscrete1BandImage treats it as not discrete.
		final ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
		boolean enabled = false;
		enabled = isDiscrete1BandImage(view);
		setEnabled(enabled);
	}
	
	/**
	 * Returns true only for a Band with an index coding; a null view, a null raster or a non-Band
	 * raster all give false.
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
