/*
 * Opens the GCP manager tool view on the application page, and is enabled only while both a
 * product scene view and a product are selected.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.placemark.gcp.GcpManagerToolView;
import org.esa.leoworks.ldat.LDatApp;

public class ImageRectify extends ExecCommand {


        /**
         * Holds the GCP manager view's id, so showToolView opens the view registered under that
         * id.
         */
        public static String ID = GcpManagerToolView.ID;



        @Override
        public void actionPerformed(final CommandEvent event) {
            LDatApp.getApp().getPage().showToolView(ID);
        }

        @Override
        public void updateState(final CommandEvent event) {
            // A missing scene view disables the command before the product is checked.
            if (VisatApp.getApp().getSelectedProductSceneView() == null) {
                this.setEnabled(false);
                return;
            }
            this.setEnabled(VisatApp.getApp().getSelectedProduct() != null);
        }

}
