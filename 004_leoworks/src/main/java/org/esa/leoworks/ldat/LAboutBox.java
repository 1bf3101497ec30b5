package org.esa.leoworks.ldat;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.framework.ui.application.ApplicationDescriptor;
import org.esa.beam.visat.VisatApp;

/**
 * The 'about' box of the application: its name, version and the Java runtime it runs on.
 */
public class LAboutBox extends ModalDialog {

    public LAboutBox() {
        super(VisatApp.getApp().getMainFrame(), "About " + VisatApp.getApp().getAppName(), createContent(),
              ID_OK, null);
    }

    private static JPanel createContent() {
        ApplicationDescriptor descriptor = VisatApp.getApp().getApplicationDescriptor();
        JPanel panel = new JPanel(new GridLayout(0, 1, 4, 4));
        panel.add(new JLabel(descriptor.getDisplayName() + " " + descriptor.getVersion()));
        panel.add(new JLabel("Satellite-image processing"));
        panel.add(new JLabel("Java " + System.getProperty("java.version") + ", " + System.getProperty("java.vendor")));
        return panel;
    }
}
