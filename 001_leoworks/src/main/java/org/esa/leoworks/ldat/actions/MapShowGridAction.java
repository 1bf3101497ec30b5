/*
 * Toggles grid drawing on the map composer in the selected frame to match the command's selected
 * state, and keeps that state in step with the focused composer.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.mapcomposer.Helper;
import org.esa.leoworks.newmapcomposer.MapComposer;

public class MapShowGridAction extends ExecCommand {
    private static MapComposer frame = null;

    @Override
    public void actionPerformed(CommandEvent event) {
        Object pane = VisatApp.getApp().getSelectedInternalFrame().getContentPane();
        if (!(pane instanceof MapComposer)) {
            return;
        }
        frame = (MapComposer) pane;
        frame.mapContent.drawGrid = isSelected();
        frame.validate();
        frame.repaint();
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getMapCount() > 0);
        MapComposer composer = Helper.getOpenedComposer();
        // Syncing from the composer makes switching frames show that map's own grid setting; with
        // no composer the toggle reads off.
        setSelected(composer != null && composer.mapContent.drawGrid);
    }
}
