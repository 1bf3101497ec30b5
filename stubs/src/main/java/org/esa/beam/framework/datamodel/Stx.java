package org.esa.beam.framework.datamodel;

import java.awt.image.Raster;

import com.bc.ceres.core.ProgressMonitor;

/**
 * Stand-in for the framework's raster statistics: the least and greatest value of a raster,
 * NaN values left out; made for the pixels of a mask, also their mean, standard deviation (of the
 * population) and count.
 */
public class Stx {

    private final double min;
    private final double max;
    private final double mean;
    private final double standardDeviation;
    private final long sampleCount;

    Stx(double min, double max) {
        this(min, max, Double.NaN, Double.NaN, 0);
    }

    Stx(double min, double max, double mean, double standardDeviation, long sampleCount) {
        this.min = min;
        this.max = max;
        this.mean = mean;
        this.standardDeviation = standardDeviation;
        this.sampleCount = sampleCount;
    }

    /**
     * The statistics of the raster's values where the mask is set (all pixels for a null mask);
     * NaN values and, without any pixel, the minimum, maximum, mean and deviation are NaN.
     */
    public static Stx create(RasterDataNode raster, Mask mask, ProgressMonitor pm) {
        Raster data = raster.getSourceImage().getData();
        Raster maskData = mask != null ? mask.getSourceImage().getData() : null;
        double min = Double.NaN;
        double max = Double.NaN;
        double sum = 0;
        double sumSq = 0;
        long count = 0;
        for (int y = 0; y < raster.getRasterHeight(); y++) {
            for (int x = 0; x < raster.getRasterWidth(); x++) {
                double value = data.getSampleDouble(x, y, 0);
                if ((maskData == null || maskData.getSample(x, y, 0) != 0) && !Double.isNaN(value)) {
                    min = count == 0 || value < min ? value : min;
                    max = count == 0 || value > max ? value : max;
                    sum += value;
                    sumSq += value * value;
                    count++;
                }
            }
        }
        double mean = count > 0 ? sum / count : Double.NaN;
        double variance = count > 0 ? Math.max(0, sumSq / count - mean * mean) : Double.NaN;
        return new Stx(min, max, mean, Math.sqrt(variance), count);
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getMean() {
        return mean;
    }

    public double getStandardDeviation() {
        return standardDeviation;
    }

    public long getSampleCount() {
        return sampleCount;
    }
}
