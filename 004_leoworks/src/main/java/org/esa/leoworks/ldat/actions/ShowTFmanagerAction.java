package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.roi.ROIManagerToolView;

/**
 * Opens the training field manager; enabled only while a product scene view is selected.
 */
public class ShowTFmanagerAction extends ExecCommand {

    public ShowTFmanagerAction() {
    }

    @Override
    public void actionPerformed(CommandEvent event) {
        LDatApp.getApp().getPage().showToolView(ROIManagerToolView.ID);
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProductSceneView() != null);
    }
}
