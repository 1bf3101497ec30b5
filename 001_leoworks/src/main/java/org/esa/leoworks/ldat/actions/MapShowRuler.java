/*
 * Shows or hides the rulers of the map composer in the selected frame by switching its row and
 * column headers to the command's selected state.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.mapcomposer.Helper;
import org.esa.leoworks.newmapcomposer.MapComposer;

public class MapShowRuler extends ExecCommand {

    private static MapComposer frame = null;

    @Override
    public void actionPerformed(CommandEvent event) {
        Object pane = VisatApp.getApp().getSelectedInternalFrame().getContentPane();
        if (!(pane instanceof MapComposer)) {
            return;
        }
        frame = (MapComposer) pane;
        frame.getRowHeader().setVisible(isSelected());
        frame.getColumnHeader().setVisible(isSelected());
        frame.validate();
        frame.repaint();
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getMapCount() > 0);
        MapComposer composer = Helper.getOpenedComposer();
        // actionPerformed switches both headers together, so the column header stands for both
        // here.
        setSelected(composer != null && composer.getColumnHeader().isVisible());
    }
}
