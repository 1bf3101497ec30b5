package org.geotools.math;

/**
 * Stand-in for GeoTools' running statistics of a series of values: count, minimum, maximum and
 * mean. NaN values are not counted.
 */
public class Statistics {

    private int count;
    private double minimum = Double.NaN;
    private double maximum = Double.NaN;
    private double sum;

    public void add(double sample) {
        if (Double.isNaN(sample)) {
            return;
        }
        minimum = count == 0 ? sample : Math.min(minimum, sample);
        maximum = count == 0 ? sample : Math.max(maximum, sample);
        sum += sample;
        count++;
    }

    public int count() {
        return count;
    }

    /** The smallest value, NaN when none was added. */
    public double minimum() {
        return minimum;
    }

    /** The largest value, NaN when none was added. */
    public double maximum() {
        return maximum;
    }

    /** The mean, NaN when no value was added. */
    public double mean() {
        return count == 0 ? Double.NaN : sum / count;
    }
}
