/*
 * Declares what an interactive stretching panel provides: UI building, applying and resetting
 * edits, releasing models, and access to the title, auto-apply state and scene view.
 */
package org.esa.leoworks.toolviews.is;

import javax.swing.JPanel;

import org.esa.beam.framework.ui.product.ProductSceneView;

public abstract class ISGraphicUI extends JPanel {

	public ISGraphicUI() {
		
	}


	public abstract void createUI();

	public abstract void update();
	
	public abstract void reset();
	
	public abstract void unload();
	
	abstract String getTitle();
	
	
	public abstract boolean getStateAutoApply();
	
	public abstract void setStateAutoApply(boolean value);
	
	public abstract ProductSceneView getProductSceneView();

}
