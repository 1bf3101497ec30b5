package org.esa.leoworks.toolviews.layermanager.actions;

import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.application.ApplicationPage;
import org.esa.beam.framework.ui.application.ToolView;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.layermanager.LayerEditorToolView;

/**
 * Opens the layer editor tool view.
 */
public class OpenLayerEditorCommand extends ExecCommand
{

    /**
     * The constructor registers the command only when no command keyed by this class name already
     * exists. This prevents a second instance from being added to the command manager.
     */
    public OpenLayerEditorCommand()
    {
        setLargeIcon(UIUtils.loadImageIcon("icons/LayerEditor24.png"));
        
        // only add the command if it's not already on the command manager
  		if(VisatApp.getApp().getCommandManager().getCommand(getClass().getName()) == null)
  			VisatApp.getApp().getCommandManager().addCommand(this);
    }

    /**
     * Executes this command
     *
     * @param e The event which caused the execution of this command.
     */
    public void actionPerformed(CommandEvent e) {
    	
        // Show the Layer Editor tool view if it is available
        final ApplicationPage page = VisatApp.getApp().getPage();
        // If no tool view with this ID is registered on the page, nothing happens.
        final ToolView toolView = page.getToolView(LayerEditorToolView.ID);
        if (toolView != null) {
            page.showToolView(LayerEditorToolView.ID);
        }
    	
    }

    /**
     * Enabled only when a scene view is selected and that view has a selected layer.
     */
    @Override
    public void updateState(final CommandEvent event) {

	        setEnabled(true);
	        	
			// Disabled when no scene view is selected

	         if (VisatApp.getApp().getSelectedProductSceneView() == null) {
	             setEnabled(false);
	             return;
	         }

	         // Check if the selected view has a selected layer
	         if (VisatApp.getApp().getSelectedProductSceneView() != null &&  VisatApp.getApp().getSelectedProductSceneView().getSelectedLayer() != null) {
	        			 return;
		         }
	        	  
	         setEnabled(false);
	         return;
	    }
    
}
