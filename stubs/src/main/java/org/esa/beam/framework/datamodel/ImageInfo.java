package org.esa.beam.framework.datamodel;

import java.awt.Color;

/**
 * Stand-in for the framework's image information: the colour palette a raster's values are shown
 * with, or the red, green and blue channels of an RGB image; how the values are spread over the
 * display levels; and whether histograms of it are drawn log-scaled.
 */
public class ImageInfo {

    /** How values are spread over the display levels: linearly, or equalizing their histogram. */
    public enum HistogramMatching {
        None, Equalize
    }

    private double[] samples;
    private Color[] colors;
    private RGBChannelDef rgbChannelDef;
    private HistogramMatching histogramMatching = HistogramMatching.None;
    private boolean logScaled;

    public ImageInfo(ColorPaletteDef colorPaletteDef) {
        samples = colorPaletteDef.getSamples();
        colors = colorPaletteDef.getColors();
    }

    /** The image information of an RGB image; its palette, for legends, is the red channel's grey. */
    public ImageInfo(RGBChannelDef rgbChannelDef) {
        this(new ColorPaletteDef(rgbChannelDef.getDisplaySample(0, 0),
                rgbChannelDef.getDisplaySample(0, rgbChannelDef.getPointCount(0) - 1)));
        this.rgbChannelDef = rgbChannelDef;
    }

    /** The RGB channels, or null for a palette. */
    public RGBChannelDef getRgbChannelDef() {
        return rgbChannelDef;
    }

    public HistogramMatching getHistogramMatching() {
        return histogramMatching;
    }

    public void setHistogramMatching(HistogramMatching histogramMatching) {
        this.histogramMatching = histogramMatching;
    }

    public boolean isLogScaled() {
        return logScaled;
    }

    public void setLogScaled(boolean logScaled) {
        this.logScaled = logScaled;
    }

    /** A copy sharing nothing changeable with this one. */
    public ImageInfo createDeepCopy() {
        ImageInfo copy = rgbChannelDef != null ? new ImageInfo(rgbChannelDef.createDeepCopy()) : new ImageInfo(this);
        copy.histogramMatching = histogramMatching;
        copy.logScaled = logScaled;
        return copy;
    }

    private ImageInfo(ImageInfo palette) {
        samples = palette.samples.clone();
        colors = palette.colors.clone();
    }

    /**
     * Takes the palette's colours; autoDistribute spreads its points evenly from min to max, else
     * they keep their own samples.
     */
    public void setColorPaletteDef(ColorPaletteDef colorPaletteDef, double min, double max, boolean autoDistribute) {
        colors = colorPaletteDef.getColors();
        samples = colorPaletteDef.getSamples();
        if (autoDistribute) {
            for (int i = 0; i < samples.length; i++) {
                samples[i] = samples.length > 1 ? min + (max - min) * i / (samples.length - 1) : min;
            }
        }
    }

    /** Gives the first points these colours. */
    public void setColors(Color[] newColors) {
        for (int i = 0; i < Math.min(colors.length, newColors.length); i++) {
            colors[i] = newColors[i];
        }
    }

    /** The sample of the palette's first point. */
    public double getMinSample() {
        return samples[0];
    }

    /** The sample of the palette's last point. */
    public double getMaxSample() {
        return samples[samples.length - 1];
    }

    /** The colour of a value: that of the points around it, mixed linearly, the end ones beyond. */
    public Color getColor(double sample) {
        if (Double.isNaN(sample) || sample <= samples[0]) {
            return colors[0];
        }
        for (int i = 1; i < samples.length; i++) {
            if (sample <= samples[i]) {
                double f = (sample - samples[i - 1]) / (samples[i] - samples[i - 1]);
                Color a = colors[i - 1];
                Color b = colors[i];
                return new Color((int) Math.round(a.getRed() + f * (b.getRed() - a.getRed())),
                        (int) Math.round(a.getGreen() + f * (b.getGreen() - a.getGreen())),
                        (int) Math.round(a.getBlue() + f * (b.getBlue() - a.getBlue())));
            }
        }
        return colors[colors.length - 1];
    }
}
