package org.esa.beam.visat.toolviews.placemark;

import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.ModalDialog;

/**
 * Stand-in for the host's placemark dialog: edits a placemark's name and description.
 */
public class PlacemarkDialog {

    /** Shows the dialog; true when OK changed the placemark. */
    public static boolean showEditPlacemarkDialog(Window parent, Product product, Placemark placemark,
                                                  PlacemarkDescriptor placemarkDescriptor) {
        // This stub edits only the name and description and ignores product and
        // placemarkDescriptor; the host's dialog also edits the label and position.
        JTextField name = new JTextField(placemark.getName(), 20);
        JTextField description = new JTextField(placemark.getDescription(), 20);
        JPanel panel = new JPanel(new GridLayout(2, 2, 4, 4));
        panel.add(new JLabel("Name:"));
        panel.add(name);
        panel.add(new JLabel("Description:"));
        panel.add(description);
        ModalDialog dialog = new ModalDialog(parent, "Edit Placemark", panel, ModalDialog.ID_OK | ModalDialog.ID_CANCEL, null);
        if (dialog.show() != ModalDialog.ID_OK) {
            return false;
        }
        placemark.setName(name.getText());
        placemark.setDescription(description.getText());
        return true;
    }
}
