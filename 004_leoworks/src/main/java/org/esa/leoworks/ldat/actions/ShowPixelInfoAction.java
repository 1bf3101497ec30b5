/*
 * Command that opens the pixel-info tool view on the LDat application's page, enabled only for a
 * selected non-shapefile product shown in a scene view.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.pixelinfo.PixelInfoToolView;
import org.esa.leoworks.ldat.LDatApp;

/**
 * The <code>ShowPixelInfoAction</code> class shows a tool window for pixel related information.
 */
public class ShowPixelInfoAction extends ExecCommand {

    /**
     * Public, mutable static copy of the pixel-info view's ID; actionPerformed reads it on each
     * call.
     */
    public static String ID = PixelInfoToolView.ID;

    @Override
    public void actionPerformed(CommandEvent event) {
        LDatApp.getApp().getPage().showToolView(ShowPixelInfoAction.ID);
    }

    @Override
    public void updateState(CommandEvent event) {
    	ProductSceneView psv = VisatApp.getApp().getSelectedProductSceneView();
    	
		// The action is disabled if there is no selected scene view or no selected product.
		// Otherwise it is enabled unless the product type equals "shapefile", compared without
		// regard to case.
		if(psv==null){
			setEnabled(false);
			
			return;
		}    	
    	
    	Product product = VisatApp.getApp().getSelectedProduct();   	
    	
    	if (product == null) {
            setEnabled(false);			
			return;
		}
    	
		boolean enabled = !(product.getProductType().equalsIgnoreCase("shapefile"));
        setEnabled(enabled);
    }

}
