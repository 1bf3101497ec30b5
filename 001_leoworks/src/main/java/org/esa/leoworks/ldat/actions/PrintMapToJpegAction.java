/*
 * Saves the zoom panel of the map composer in the selected frame as a JPEG file chosen by the
 * user. The chooser opens in the last export directory, which is kept under a preference key. The
 * panel is painted into an image of its current size and written with ImageIO, and any failure is
 * reported in a dialog.
 */
package org.esa.leoworks.ldat.actions;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.util.io.BeamFileChooser;
import org.esa.beam.util.io.BeamFileFilter;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.newmapcomposer.MapComposer;

public class PrintMapToJpegAction extends ExecCommand {

    private MapComposer frame;
    /**
     * Remembers the chooser's directory between exports, defaulting to the user home directory.
     */
    private static final String IMAGE_EXPORT_DIR_PREFERENCES_KEY = "user.image.export.dir";
    private static final String JPEG = "JPEG";

    @Override
    public void actionPerformed(CommandEvent event) {

        Object pane = VisatApp.getApp().getSelectedInternalFrame().getContentPane();
        if (!(pane instanceof MapComposer)) {
            return;
        }
        frame = (MapComposer) pane;

        String lastDir = VisatApp.getApp().getPreferences().getPropertyString(
                IMAGE_EXPORT_DIR_PREFERENCES_KEY, SystemUtils.getUserHomeDir().getPath());
        File currentDir = new File(lastDir);

        BeamFileChooser fileChooser = new BeamFileChooser();
        fileChooser.setCurrentDirectory(currentDir);
        fileChooser.setFileFilter(new BeamFileFilter(JPEG, "jpg,jpeg", "JPEG - Joint Photographic Experts Group"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int result = fileChooser.showSaveDialog(VisatApp.getApp().getMainFrame());
        File file = fileChooser.getSelectedFile();
        File currentDirectory = fileChooser.getCurrentDirectory();
        // The directory is stored before the dialog result is checked, so it is remembered even
        // when the user cancels.
        if (currentDirectory != null) {
            VisatApp.getApp().getPreferences().setPropertyString(
                    IMAGE_EXPORT_DIR_PREFERENCES_KEY, currentDirectory.getPath());
        }
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The file is written under the exact name chosen, and no extension is added.
        if (file == null || file.getName().equals("")) return;

        // Only the zoom panel is captured, at its on-screen size. Three-byte BGR has no alpha
        // channel, which suits JPEG encoding.
        BufferedImage image =
                new BufferedImage(frame.zoomPanel.getWidth(), frame.zoomPanel.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        final Graphics2D graphics2D = image.createGraphics();
        frame.zoomPanel.paint(graphics2D);
        graphics2D.dispose();
        try {
            // ImageIO.write returns false when no writer matches the format, and that case is
            // reported apart from exceptions.
            if (!ImageIO.write(image, "jpg", file)) {
                JOptionPane.showMessageDialog(VisatApp.getApp().getMainFrame(),
                        "No JPEG writer is available; the image was not written.",
                        "Export JPEG", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(VisatApp.getApp().getMainFrame(),
                    "The JPEG file could not be written:\n" + ex.getMessage(),
                    "Export JPEG", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getMapCount() > 0);
    }

}
