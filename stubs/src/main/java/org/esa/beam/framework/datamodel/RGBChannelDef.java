package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's RGB channel definition: for each of the red, green and blue
 * channels the ascending samples (points) that its display levels are spread over, and a gamma.
 */
public class RGBChannelDef {

    private final double[][] points = new double[3][];
    private final double[] gammas = {1.0, 1.0, 1.0};

    /** Each channel shown from its minimum (no intensity) to its maximum (full intensity). */
    public RGBChannelDef(double[] minSamples, double[] maxSamples) {
        for (int c = 0; c < 3; c++) {
            points[c] = new double[]{minSamples[c], maxSamples[c]};
        }
    }

    public double[] getPoints(int channel) {
        return points[channel].clone();
    }

    public void setPoints(int channel, double[] samples) {
        points[channel] = samples.clone();
    }

    public int getPointCount(int channel) {
        return points[channel].length;
    }

    public double getDisplaySample(int channel, int index) {
        return points[channel][index];
    }

    public void setDisplaySample(int channel, int index, double sample) {
        points[channel][index] = sample;
    }

    public double getGamma(int channel) {
        return gammas[channel];
    }

    public void setGamma(int channel, double gamma) {
        gammas[channel] = gamma;
    }

    RGBChannelDef createDeepCopy() {
        RGBChannelDef copy = new RGBChannelDef(new double[3], new double[3]);
        for (int c = 0; c < 3; c++) {
            copy.points[c] = points[c].clone();
            copy.gammas[c] = gammas[c];
        }
        return copy;
    }
}
