package javax.media.jai;

import java.awt.image.BandedSampleModel;
import java.awt.image.SampleModel;

/**
 * Stand-in for JAI's raster factory: sample models for rasters.
 */
public final class RasterFactory {

    private RasterFactory() {
    }

    /** A sample model keeping each band in its own bank. */
    public static SampleModel createBandedSampleModel(int dataType, int width, int height, int numBands) {
        return new BandedSampleModel(dataType, width, height, numBands);
    }
}
