package org.esa.beam.framework.ui.layer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.esa.beam.framework.ui.AppContext;

/**
 * Stand-in for the framework's assistant that adds a layer from a layer source: a modal dialog
 * showing a page and a Close button.
 */
public class LayerSourceAssistantPane {

    private final JDialog dialog;

    public LayerSourceAssistantPane(Window parent, String title, AppContext appContext) {
        dialog = new JDialog(parent, title, Dialog.ModalityType.APPLICATION_MODAL);
    }

    /** Shows the page, within bounds when given, until the dialog is closed. */
    public void show(JComponent page, Rectangle bounds) {
        JButton close = new JButton("Close");
        close.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel();
        buttons.add(close);
        dialog.getContentPane().add(page, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        if (bounds != null) {
            dialog.setBounds(bounds);
        } else {
            dialog.pack();
            dialog.setLocationRelativeTo(dialog.getOwner());
        }
        dialog.setVisible(true);
    }

    public Window getWindow() {
        return dialog;
    }
}
