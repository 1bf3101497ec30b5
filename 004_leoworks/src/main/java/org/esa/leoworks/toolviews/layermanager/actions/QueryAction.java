/*
 * Command that opens the query tool view. It is enabled only while the selected scene view's
 * selected layer is a FeatureDataLayer or VectorDataLayer.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import com.bc.ceres.glayer.Layer;

import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.VectorDataLayer;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.query.QueryToolView;

public class QueryAction extends ExecCommand {
	
	/**
	 * Uses QueryToolView's ID, so showToolView opens that view.
	 */
	public static String ID = QueryToolView.ID;

    @Override
    public void updateState(final CommandEvent event) {

        if (VisatApp.getApp().getSelectedProductSceneView() == null) {
			 setEnabled(false);
			 return;
        }
        
        
        Layer layer = VisatApp.getApp().getSelectedProductSceneView().getSelectedLayer();
        // instanceof is false for null, so a view with no selected layer also disables the
        // command.
        setEnabled( layer instanceof FeatureDataLayer ||   layer instanceof VectorDataLayer );

    }
	
	@Override
	public void actionPerformed(CommandEvent e) {
		
		 LDatApp.getApp().getPage().showToolView(ID);
		
	}

}
