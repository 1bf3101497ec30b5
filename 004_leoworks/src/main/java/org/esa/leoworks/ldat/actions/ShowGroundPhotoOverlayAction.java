/*
 * Toggles the ground-photo overlay on the selected scene view, with the command's selected state
 * mirroring the view's overlay flag.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.actions.AbstractShowOverlayAction;

public class ShowGroundPhotoOverlayAction extends  AbstractShowOverlayAction{

	@Override
	public void actionPerformed(CommandEvent event) {
		final ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
		if(view != null) {
			// The new overlay state is the inverse of the current selection: a selected toggle
			// switches the overlay off.
			boolean newState = !isSelected();
			view.setGroundPhotoOverlayEnabled(newState);
		}
		
	}

	@Override
	protected void updateEnableState(ProductSceneView view) {
		// Only ever disables the command when the view has no selected product; it never sets it
		// enabled.
		if(view.getSelectedProduct() == null ) {
			setEnabled(false);
		}
		
	}

	@Override
	protected void updateSelectState(ProductSceneView view) {
		// Keeps the toggle's checked state in step with the view, which actionPerformed relies on
		// when it inverts it.
		setSelected(view.isGroundPhotoOverlayEnabled());
		
	}

}
