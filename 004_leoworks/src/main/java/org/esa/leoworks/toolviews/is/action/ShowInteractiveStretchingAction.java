/*
 * A command that opens the interactive stretching tool view, and is enabled only while the
 * selected scene view shows a band that has no index coding.
 */
package org.esa.leoworks.toolviews.is.action;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.is.InteractiveStretchingToolView;

public class ShowInteractiveStretchingAction extends ExecCommand {

    @Override
    public void actionPerformed(final CommandEvent event) {
        LDatApp.getApp().getPage().showToolView(InteractiveStretchingToolView.ID);
    }

     public void updateState(final CommandEvent event) {

        ProductSceneView psv = VisatApp.getApp().getSelectedProductSceneView();
        Boolean enabled = false;
        // The command stays disabled when no scene view is selected, when its raster is not a
        // Band, or when the band carries an index coding.
        if (psv!=null && psv.getRaster() instanceof Band && ((Band) psv.getRaster()).getIndexCoding()==null)
            enabled=true;
        setEnabled(enabled);
    }
}
