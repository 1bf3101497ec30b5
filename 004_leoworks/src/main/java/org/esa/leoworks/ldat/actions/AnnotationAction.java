/*
 * Command that opens the annotations tool view. It is enabled only while a product scene view is
 * selected.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.placemark.AnnotationsToolView;

public class AnnotationAction extends ExecCommand {

    /**
     * Shares its ID with AnnotationsToolView, so the page opens exactly that registered view.
     */
    public static String ID = AnnotationsToolView.ID;

    /**
     * Shows the annotations tool view.
     *
     * @param event The command event.
     */
    @Override
    public void actionPerformed(CommandEvent event) {
        LDatApp.getApp().getPage().showToolView(ID);
    }

    /**
     * Evaluated on each state update: with no selected scene view, the command is disabled.
     */
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProductSceneView()!=null);
    }
}
