package org.esa.beam.framework.datamodel;

import com.bc.ceres.core.ProgressMonitor;

/**
 * Stand-in for the framework's statistics made without a progress monitor: those of Stx.
 */
public class StxNoPM {

    private final Stx stx;

    private StxNoPM(Stx stx) {
        this.stx = stx;
    }

    /** The statistics of the raster's values where the mask is set. */
    public static StxNoPM create(RasterDataNode raster, Mask mask) {
        return new StxNoPM(Stx.create(raster, mask, ProgressMonitor.NULL));
    }

    public double getMean() {
        return stx.getMean();
    }
}
