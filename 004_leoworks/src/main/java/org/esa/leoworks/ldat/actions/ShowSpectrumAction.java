/*
 * Opens the spectrum tool view, whose ID this command shares, and enables itself only when a scene
 * view is selected and the selected product is not of type "shapefile".
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.spectrum.SpectrumToolView;
import org.esa.leoworks.ldat.LDatApp;

public class ShowSpectrumAction extends ExecCommand {

    public static String ID = SpectrumToolView.ID;
    
    @Override
    public void actionPerformed(CommandEvent event) {

        LDatApp.getApp().getPage().showToolView(ID);
        
    }

    @Override
    public void updateState(CommandEvent event) {

        // Checking the view first disables the command whenever no scene view is selected, even if
        // a product is selected.
        if (VisatApp.getApp().getSelectedProductSceneView() == null)
        {
            setEnabled(false);
            return;

        }

        final Product p = VisatApp.getApp().getSelectedProduct();
        if (p == null)
        {
            setEnabled(false);
            return;
        }

        if (p.getProductType().equalsIgnoreCase("shapefile")) {
                setEnabled(false);
        } else {
            setEnabled(true);
        }
    }
}
