/*
 * Asks for a new grid spacing in metres for the map composer in the selected frame, with the
 * current value prefilled. On OK it stores the value on the composer's map content, then
 * revalidates and repaints so the grid is redrawn.
 */
package org.esa.leoworks.ldat.actions;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.newmapcomposer.MapComposer;

public class MapSetGridStep extends ExecCommand {
    private Long chosenSize = new Long(3000);
    /**
     * Static, so it holds the last edited composer across all instances of this command.
     */
    private static MapComposer currentMap = null;

    @Override
    public void actionPerformed(CommandEvent event) {

        Object pane = VisatApp.getApp().getSelectedInternalFrame().getContentPane();
        if (!(pane instanceof MapComposer)) {
            return;
        }
        currentMap = (MapComposer) pane;

        JPanel dlgContent = new JPanel();
        dlgContent.setBorder(BorderFactory.createEmptyBorder());

        // Prefilled with the current step, so pressing OK without editing keeps it.
        JTextField sizesCb = new JTextField(String.valueOf(currentMap.getMapContent().gridStep));
        JLabel sizesLbl = new JLabel("Grid step in meters");

        dlgContent.add(sizesLbl);
        dlgContent.add(sizesCb);

        ModalDialog modalDialog = new ModalDialog(VisatApp.getApp().getMainFrame(), "Grid step in meters", 161, "LeoworksMapComposer");
        modalDialog.setContent(dlgContent);
        int status = modalDialog.show();
        // Only OK applies the value; any other result leaves the grid step unchanged.
        if (status == ModalDialog.ID_OK) {
            // Long.valueOf throws NumberFormatException for text that is not a whole number, such
            // as "3000.5" or an empty field, before the grid step is changed.
            chosenSize = Long.valueOf(sizesCb.getText());
            currentMap.getMapContent().gridStep = chosenSize;
            VisatApp.getApp().getSelectedInternalFrame().getContentPane().validate();
            currentMap.validate();
            currentMap.repaint();
        }
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getMapCount() > 0);
    }
}
