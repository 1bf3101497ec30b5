/*
 * Opens the feature table tool view, and is enabled only for a selected scene view whose selected
 * layer holds feature or vector data. The command's ID is the tool view's own ID, which is what
 * actionPerformed shows.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import com.bc.ceres.glayer.Layer;

import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.VectorDataLayer;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.featuretable.FeatureTableToolView;

/**
 * FeatureTableAction class - Command used to display the Feature Table
 */
public class FeatureTableAction extends ExecCommand {

    public static String ID = FeatureTableToolView.ID;


    @Override
    public void updateState(final CommandEvent event) {
        if (VisatApp.getApp().getSelectedProductSceneView() == null) {
            setEnabled(false);
            return;
        }
        // allow for vector data and feature data layers
        Layer layer = VisatApp.getApp().getSelectedProductSceneView().getSelectedLayer();
        // Any other layer type, or no selected layer at all, disables the command.
        setEnabled(layer instanceof FeatureDataLayer || layer instanceof VectorDataLayer);
    }

    @Override
    public void actionPerformed(CommandEvent e) {
        LDatApp.getApp().getPage().showToolView(ID);
    }
}
