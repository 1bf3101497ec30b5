/*
 * Command that opens the navigation tool view on the LDat application's page, using the navigation
 * view's identifier.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.nav.NavigationToolView;
import org.esa.leoworks.ldat.LDatApp;

public class ShowNavigationWindowAction extends ExecCommand {

    /**
     * Public, mutable static copy of the navigation view's ID; actionPerformed reads it on each
     * call.
     */
    public static String ID = NavigationToolView.ID;

    @Override
    public void actionPerformed(CommandEvent event) {
        LDatApp.getApp().getPage().showToolView(ShowNavigationWindowAction.ID);
    }

    @Override
    public void updateState(CommandEvent event) {
        // The return value is ignored, so the action stays enabled whether or not a scene view is
        // selected.
        VisatApp.getApp().getSelectedProductSceneView();
        boolean enabled = true;
        setEnabled(enabled);
    }

}
