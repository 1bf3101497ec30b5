/*
 * Command that opens the annotations tool view on the application page; it is enabled only while a
 * product scene view is selected.
 */
package org.esa.leoworks.toolviews.placemark.action;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.placemark.AnnotationsToolView;

public class ShowPlacemarkTableAction extends ExecCommand {
    /**
     * Reuses the annotations tool view's ID, so showing this ID opens that view.
     */
    public static String ID = AnnotationsToolView.ID;

    @Override
    public void actionPerformed(CommandEvent event) {
        LDatApp.getApp().getPage().showToolView(ID);
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProductSceneView() != null);
    }
}
