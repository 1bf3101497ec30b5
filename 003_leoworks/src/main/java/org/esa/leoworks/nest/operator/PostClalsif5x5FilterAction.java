/*
 * Menu command that smooths a classified band with a 5x5 majority window; it is enabled only when
 * the selected view shows a band carrying an index coding, and running it hands that raster to
 * PostClassifFilter with size 5.
 */
package org.esa.leoworks.nest.operator;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;

public class PostClalsif5x5FilterAction extends ExecCommand {

    @Override
    public void actionPerformed(CommandEvent event) {
        // The action reads the selected scene view's raster, the same raster that updateState
        // checks.
        RasterDataNode raster = VisatApp.getApp().getSelectedProductSceneView().getRaster();
        // No further call is needed: building the filter launches its Swing worker, which adds the
        // new product on completion.
        PostClassifFilter pcf = new PostClassifFilter(5, raster);

    }

    @Override
    public void updateState(CommandEvent event) {
        final ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
        setEnabled(isDiscrete1BandImage(view));
    }

    /**
     * Returns false at the first failed check: no view, no raster, a raster that is not a Band, or
     * a band without index coding.
     */
    private boolean isDiscrete1BandImage(ProductSceneView psv) {

        if (psv != null) {
            if (psv.getRaster() != null) {
                RasterDataNode raster = psv.getRaster();
                if (raster instanceof Band) {
                    if (((Band) raster).getIndexCoding() != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
