package org.esa.beam.visat.actions;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;

/**
 * Stand-in for the host's open command: reads the products in the files chosen and adds them to
 * the application.
 */
public class OpenProductAction extends ExecCommand {

    private static final String LAST_DIR_KEY = "last.product.open.dir";

    @Override
    public void actionPerformed(CommandEvent event) {
        VisatApp app = VisatApp.getApp();
        JFileChooser chooser = new JFileChooser(app.getPreferences().getPropertyString(LAST_DIR_KEY));
        chooser.setMultiSelectionEnabled(true);
        // One fixed extension filter, where the host's open command offers a filter for each
        // registered product reader plug-in.
        chooser.setFileFilter(new FileNameExtensionFilter("Products (*.dim, *.shp, *.png, *.jpg, *.tif, *.gif, *.bmp)",
                "dim", "shp", "png", "jpg", "jpeg", "tif", "tiff", "gif", "bmp"));
        if (chooser.showOpenDialog(app.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        for (File file : chooser.getSelectedFiles()) {
            app.getPreferences().setPropertyString(LAST_DIR_KEY, file.getParent());
            try {
                Product product = ProductIO.readProduct(file);
                app.addProduct(product);
            } catch (IOException | RuntimeException e) {
                app.showErrorDialog("The product could not be read from " + file + ":\n" + e.getMessage());
            }
        }
    }
}
