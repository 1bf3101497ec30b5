package org.esa.leoworks.toolviews.placemark;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.esa.beam.framework.datamodel.AnnotationTextDescriptor;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.ModalDialog;

/**
 * Dialog for the text of a text annotation, which is its placemark's label.
 */
public class AnnotationTextPlacemarkDialog {

    /**
     * Shows the dialog; true when OK gave the placemark the text typed.
     */
    public static boolean showEditPlacemarkDialog(Window parent, Product product, Placemark placemark,
                                                  AnnotationTextDescriptor descriptor) {
        JTextField text = new JTextField(placemark.getLabel(), 30);
        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.add(new JLabel("Text:"), BorderLayout.WEST);
        panel.add(text, BorderLayout.CENTER);
        ModalDialog dialog = new ModalDialog(parent, "Text Annotation", panel, ModalDialog.ID_OK | ModalDialog.ID_CANCEL, null);
        if (dialog.show() != ModalDialog.ID_OK) {
            return false;
        }
        placemark.setLabel(text.getText());
        return true;
    }
}
