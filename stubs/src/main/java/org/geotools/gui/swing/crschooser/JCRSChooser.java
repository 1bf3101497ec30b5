/*
 * A Swing dialog whose OK button decodes the typed code with CRS.decode, longitude first, and
 * closes only if decoding succeeds. showDialog resets the outcome to CANCEL, so a dialog that is
 * cancelled, closed, or not modal reports CANCEL.
 */
package org.geotools.gui.swing.crschooser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for GeoTools' reference system chooser: a dialog asking for an EPSG code.
 */
public class JCRSChooser {

    /** How the dialog was closed. */
    public enum ACTION {
        APPROVE, CANCEL
    }

    private final JDialog dialog;
    private final JTextField codeField = new JTextField("EPSG:4326", 16);
    private CoordinateReferenceSystem crs;
    private ACTION action = ACTION.CANCEL;

    public JCRSChooser(Frame parent, boolean modal) {
        dialog = new JDialog(parent, "Coordinate Reference System", modal);
        JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEADING));
        fields.add(new JLabel("Code:"));
        fields.add(codeField);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            try {
                crs = CRS.decode(codeField.getText(), true);
                action = ACTION.APPROVE;
                dialog.dispose();
            } catch (FactoryException ex) {
                JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Unknown code", JOptionPane.ERROR_MESSAGE);
            }
        });
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(fields, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
    }

    /** Shows the dialog and tells how it was closed. */
    public ACTION showDialog() {
        action = ACTION.CANCEL;
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
        return action;
    }

    /** The system chosen, when the dialog was approved. */
    public CoordinateReferenceSystem getCRS() {
        return crs;
    }
}
