/*
 * Adapts one channel of an image information's RGB channel definition to the histogram editor's
 * model interface. Slider reads and writes go straight to that channel's points, and each write
 * fires a change to the registered listeners. The histogram view range and gain are kept only
 * here, not in the image information, and setting them fires nothing.
 */
package org.esa.leoworks.toolviews.is;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.esa.beam.framework.datamodel.ImageInfo;
import org.esa.beam.framework.datamodel.RGBChannelDef;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.datamodel.Stx;
import org.esa.beam.framework.ui.ImageInfoEditorModel;

/**
 * The editor model of one channel (0 red, 1 green, 2 blue) of an RGB image information: its
 * sliders are the channel's points.
 */
public class ModelRGB implements ImageInfoEditorModel {

    private final ImageInfo imageInfo;
    /**
     * The channel index is passed to every channel-definition call.
     */
    private final int channel;
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    /**
     * The view range starts at 0 to 0 until a caller sets it, and the gain starts at 1.0.
     */
    private double minHistogramViewSample;
    private double maxHistogramViewSample;
    private double histogramViewGain = 1.0;

    public ModelRGB(ImageInfo imageInfo, int channel) {
        this.imageInfo = imageInfo;
        this.channel = channel;
    }

    /**
     * The channel definition is looked up on each call rather than cached.
     */
    private RGBChannelDef channels() {
        return imageInfo.getRgbChannelDef();
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    /** The editors draw the histogram of their own raster, so nothing is kept. */
    public void setDisplayProperties(String name, String unit, Stx stx, RasterDataNode raster) {
    }

    public int getSliderCount() {
        return channels().getPointCount(channel);
    }

    public double getSliderSample(int index) {
        return channels().getDisplaySample(channel, index);
    }

    public void setSliderSample(int index, double sample) {
        channels().setDisplaySample(channel, index, sample);
        fireStateChanged();
    }

    public void removeSlider(int index) {
        double[] points = channels().getPoints(channel);
        // For example, points {a, b, c} with index 1 give kept {a, c}: the first copy takes a, and
        // the second shifts c down by one.
        double[] kept = new double[points.length - 1];
        System.arraycopy(points, 0, kept, 0, index);
        System.arraycopy(points, index + 1, kept, index, kept.length - index);
        channels().setPoints(channel, kept);
        fireStateChanged();
    }

    public double getGamma() {
        return channels().getGamma(channel);
    }

    public double getMinHistogramViewSample() {
        return minHistogramViewSample;
    }

    public void setMinHistogramViewSample(double sample) {
        minHistogramViewSample = sample;
    }

    public double getMaxHistogramViewSample() {
        return maxHistogramViewSample;
    }

    public void setMaxHistogramViewSample(double sample) {
        maxHistogramViewSample = sample;
    }

    public double getHistogramViewGain() {
        return histogramViewGain;
    }

    public void setHistogramViewGain(double gain) {
        histogramViewGain = gain;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        // Listeners are called from a copy of the list, so a listener can add or remove listeners
        // during dispatch without breaking the loop.
        for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
            listener.stateChanged(event);
        }
    }
}
