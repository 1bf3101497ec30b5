/*
 * Shows a modal preview of the map composer in the selected frame, wrapping a MapPreviewDialog in
 * a dialog that has only an OK button.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.newmapcomposer.MapComposer;
import org.esa.leoworks.newmapcomposer.MapPreviewDialog;

public class MapShowPreviewAction extends ExecCommand {

    private MapComposer frame;

    @Override
    public void actionPerformed(CommandEvent event) {

        Object pane = VisatApp.getApp().getSelectedInternalFrame().getContentPane();
        if (!(pane instanceof MapComposer)) {
            return;
        }
        frame = (MapComposer) pane;
        ModalDialog modalDialog = new ModalDialog(VisatApp.getApp().getMainFrame(), "Map Preview", ModalDialog.ID_OK, null);
        MapPreviewDialog mpd = new MapPreviewDialog(frame);
        modalDialog.setContent(mpd);
        // The dialog content takes the preview panel's current size before it is shown.
        modalDialog.getContent().setSize(mpd.getSize());
        // Blocks until the dialog is closed.
        modalDialog.show();
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getMapCount() > 0);
    }
}
