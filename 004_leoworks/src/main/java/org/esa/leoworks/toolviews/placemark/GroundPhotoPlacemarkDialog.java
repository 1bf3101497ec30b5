/*
 * Shows a modal dialog for a ground-photo placemark with a label field, a photo path field, a
 * Browse button and a preview of the photo. Browsing fills in the path and refreshes the preview.
 * Only OK writes the label and the path to the placemark, and Cancel leaves it unchanged. An empty
 * path is stored as null.
 */
package org.esa.leoworks.toolviews.placemark;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.esa.beam.framework.datamodel.AnnotationGroundPhotoDescriptor;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.ModalDialog;

/**
 * Dialog for a ground photo: its label and the image file of the photo, which it shows.
 */
public class GroundPhotoPlacemarkDialog {

    /**
     * Shows the dialog; true when OK gave the placemark the label and the photo file chosen.
     */
    public static boolean showEditPlacemarkDialog(Window parent, Product product, final Placemark placemark,
                                                  AnnotationGroundPhotoDescriptor descriptor) {
        JTextField label = new JTextField(placemark.getLabel(), 30);
        // The path field starts from the placemark's current file descriptor.
        final JTextField file = new JTextField(placemark.getFileDescriptor(), 30);
        final JLabel photo = new JLabel();
        // This first preview is drawn before the dialog exists, so showPhoto finds no window to
        // pack.
        showPhoto(photo, placemark.getFileDescriptor());
        JButton browse = new JButton("Browse...");
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser opens at whatever path is typed in the field.
                JFileChooser chooser = new JFileChooser(file.getText());
                // Only suffixes that ImageIO can read are offered.
                chooser.setFileFilter(new FileNameExtensionFilter("Images", ImageIO.getReaderFileSuffixes()));
                if (chooser.showOpenDialog(photo) == JFileChooser.APPROVE_OPTION) {
                    file.setText(chooser.getSelectedFile().getPath());
                    showPhoto(photo, file.getText());
                }
            }
        });
        JPanel fields = new JPanel(new BorderLayout(4, 4));
        fields.add(new JLabel("Label:"), BorderLayout.WEST);
        fields.add(label, BorderLayout.CENTER);
        JPanel filePanel = new JPanel(new BorderLayout(4, 4));
        filePanel.add(new JLabel("Photo:"), BorderLayout.WEST);
        filePanel.add(file, BorderLayout.CENTER);
        filePanel.add(browse, BorderLayout.EAST);
        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.add(fields, BorderLayout.NORTH);
        panel.add(filePanel, BorderLayout.CENTER);
        // The preview sits below the fields, so a larger photo makes the dialog taller.
        panel.add(photo, BorderLayout.SOUTH);
        ModalDialog dialog = new ModalDialog(parent, "Ground Photo", panel, ModalDialog.ID_OK | ModalDialog.ID_CANCEL, null);
        if (dialog.show() != ModalDialog.ID_OK) {
            return false;
        }
        placemark.setLabel(label.getText());
        // An empty path clears the placemark's file descriptor to null rather than storing an
        // empty string.
        placemark.setFileDescriptor(file.getText().isEmpty() ? null : file.getText());
        return true;
    }

    /** Shows the photo of the file, at most 240 pixels wide, or nothing when it can't be read. */
    private static void showPhoto(JLabel photo, String path) {
        // The old icon and message are cleared first, so a failed or empty path leaves nothing
        // stale.
        photo.setIcon(null);
        photo.setText(null);
        try {
            // ImageIO.read returns null for a format it can't read, and then no icon and no
            // message are shown.
            BufferedImage image = path != null && !path.isEmpty() ? ImageIO.read(new File(path)) : null;
            if (image != null) {
                // Wide images are scaled to 240 pixels, and -1 keeps the aspect ratio: 960×720
                // becomes 240×180.
                photo.setIcon(new ImageIcon(image.getWidth() > 240
                        ? image.getScaledInstance(240, -1, Image.SCALE_SMOOTH) : image));
            }
        } catch (IOException e) {
            // A read failure is shown as text in place of the photo.
            photo.setText("The photo can't be read: " + e.getMessage());
        }
        // Once the dialog is showing, it is packed so it resizes to fit the new preview.
        Window window = javax.swing.SwingUtilities.getWindowAncestor(photo);
        if (window != null) {
            window.pack();
        }
    }
}
