/*
 * Command that opens the layer manager tool view on the LDat application's page.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.layermanager.LayerManagerToolView;
import org.esa.leoworks.ldat.LDatApp;

public class ShowMainLayerManagerAction extends ExecCommand {

    @Override
    public void actionPerformed(CommandEvent event) {
        LDatApp.getApp().getPage().showToolView(LayerManagerToolView.class.getName());
    }

    @Override
    public void updateState(CommandEvent event) {
        // The scene view lookup result is discarded, so the action is always enabled whether or
        // not a view is selected.
        VisatApp.getApp().getSelectedProductSceneView();
        boolean enabled = true;
        setEnabled(enabled);
    }
}
