package org.esa.beam.cluster;

import javax.media.jai.ROI;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Mask;
import org.esa.beam.framework.datamodel.Product;

/**
 * Stand-in for the framework's combination of a product's masks into one region of interest:
 * here the pixels of the named mask.
 */
public class RoiCombiner {

    private final ROI roi;

    public RoiCombiner(Product product, Band[] bands, String maskName) {
        Mask mask = product.getMaskGroup().get(maskName);
        roi = mask != null ? new ROI(mask.getSourceImage()) : null;
    }

    /** The region of the mask, or null when the product has no mask of that name. */
    public ROI getROI() {
        return roi;
    }
}
