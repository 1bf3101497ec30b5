/*
 * Removes the selected layer of the current image view as a toolbar command with a minus icon. The
 * constructor registers the command with the application's command manager under its class name,
 * and only if no command with that name exists yet. updateState enables it only while a scene view
 * is open and has a selected layer. actionPerformed refuses a feature layer whose product is being
 * vector-edited in the current view, and refuses the base image layer. Otherwise it removes and
 * disposes the layer, then selects the root's first remaining child.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import com.bc.ceres.glayer.Layer;

import javax.swing.JOptionPane;

import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.ui.AppContext;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.VectorEditInfo;

public class RemoveLayerCommand extends ExecCommand {
	private final AppContext appContext;
	
    public RemoveLayerCommand(AppContext appContext) {
	        setLargeIcon(UIUtils.loadImageIcon("icons/Minus24.gif"));
	        this.appContext = appContext;
	        // The registry key is the class name, so only the first instance created is added to
	        // the command manager; later instances are not added.
	        if (VisatApp.getApp().getCommandManager().getCommand(this.getClass().getName())==null) {
	        	VisatApp.getApp().getCommandManager().addCommand(this);
	        }
	}
    
    public void updateState(CommandEvent event) {  
    		setEnabled(true);
    		
    		// disable button if there is no valid image view open
    		if (VisatApp.getApp().getSelectedProductSceneView() == null) {
    			setEnabled(false);
    			return;
    		}
    		// disable button if there is no valid selected layer
    		else if (VisatApp.getApp().getSelectedProductSceneView() != null && VisatApp.getApp().getSelectedProductSceneView().getSelectedLayer() != null) {
    			 return;
    		}
    		setEnabled(false);
    }

	public void actionPerformed(CommandEvent e) {
			Boolean canRemoveLayer = true;
			
			ProductSceneView view = appContext.getSelectedProductSceneView();
			Layer selectedLayer = appContext.getSelectedProductSceneView().getSelectedLayer();
			if (selectedLayer == null) return;
			
			// Check if layer is a vector layer that contains edited features
			if (selectedLayer instanceof FeatureDataLayer) {
				// The SelectionResults layer skips the edit check and goes straight to the
				// base-layer check.
				if (!selectedLayer.getName().equalsIgnoreCase("SelectionResults")) {
					// look for a valid vectorEditInfo
					try {
						// The layer's source object is cast to ProductNode to reach its product. A
						// failing cast or lookup lands in the catch, which blocks removal and
						// later shows the unknown-error message.
						Product p = ((ProductNode) ((FeatureDataLayer) selectedLayer).getSourceObject()).getProduct();
						VectorEditInfo vei = LDatApp.findVectorEditInfo(p);
						if (vei != null) {
						    final ProductSceneView scene = vei.getEditingSceneView();
							// Removal is blocked only when the editing view is the one currently
							// selected; editing in another view does not prevent it.
							if (vei != null && scene == LDatApp.getApp().getSelectedProductSceneView()) { canRemoveLayer = false;
							     JOptionPane.showMessageDialog(null, "Can't remove layer. It is edited in the current view");
							     return;
							}	
					    }
				    } catch (Exception e1) { canRemoveLayer = false; e1.printStackTrace(); }	
				}
			}
			
			// Check if base layer is being deleted
			if ("org.esa.beam.layers.baseImage".equals(selectedLayer.getId())) { canRemoveLayer = false;
			    JOptionPane.showMessageDialog(null, "Can't remove base layer. Close the Image View!");
			    return;
			}
			
			selectedLayer.getSourceObject();
			// Detaches the layer from the scene image before dispose releases it.
			if (canRemoveLayer) { view.getSceneImage().remove(selectedLayer);
			     selectedLayer.dispose();
			}
			else JOptionPane.showMessageDialog(null, "Can't remove layer. Unknown error!");
			
			// set selected
			Layer root = appContext.getSelectedProductSceneView().getRootLayer();
			// Selects the root's first remaining child so the view keeps a selected layer; with no
			// children left the selection is left unchanged.
			if (root.getChildren().size() > 0) appContext.getSelectedProductSceneView().setSelectedLayer(root.getChildren().get(0));	
	}
}
