package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's raster statistics: the least and greatest value of a raster,
 * NaN values left out.
 */
public class Stx {

    private final double min;
    private final double max;

    Stx(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }
}
