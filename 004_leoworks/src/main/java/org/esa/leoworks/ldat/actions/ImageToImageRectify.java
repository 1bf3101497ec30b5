/*
 * Links a command to the GCP manager tool view, which actionPerformed opens by ID on the LDatApp
 * page.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.beam.visat.toolviews.placemark.gcp.GcpManagerToolView;

/**
 * Opens the GCP manager tool view; enabled only when more than one scene view is open.
 */
public class ImageToImageRectify extends ExecCommand {

    /**
     * Reuses the GCP manager's view ID so that showToolView opens that view.
     */
    public static String ID = GcpManagerToolView.ID;



    @Override
    public void actionPerformed(CommandEvent event) {

        LDatApp.getApp().getPage().showToolView(ID);

    }

    @Override
    public void updateState(CommandEvent event) {


        // A selected view is required in addition to a second open view; two open views with none
        // selected leave the command disabled.
        if (VisatApp.getApp().getSelectedProductSceneView() == null) setEnabled(false);
        else {

            setEnabled(VisatApp.getApp().getProductSceneViews().length > 1);

        }

    }






}
