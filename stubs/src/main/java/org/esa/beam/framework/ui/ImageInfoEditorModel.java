package org.esa.beam.framework.ui;

import javax.swing.event.ChangeListener;

import org.esa.beam.framework.datamodel.ImageInfo;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.datamodel.Stx;

/**
 * Stand-in for the framework's model of an image-info editor: the sliders (display samples) of an
 * image information and the part of the histogram in view.
 */
public interface ImageInfoEditorModel {

    ImageInfo getImageInfo();

    /** The raster whose histogram the editor shows, and its statistics. */
    void setDisplayProperties(String name, String unit, Stx stx, RasterDataNode raster);

    int getSliderCount();

    double getSliderSample(int index);

    /** Moves a slider and tells the change listeners. */
    void setSliderSample(int index, double sample);

    /** Removes a slider and tells the change listeners. */
    void removeSlider(int index);

    double getGamma();

    double getMinHistogramViewSample();

    void setMinHistogramViewSample(double sample);

    double getMaxHistogramViewSample();

    void setMaxHistogramViewSample(double sample);

    /** The factor the histogram's heights are drawn with. */
    double getHistogramViewGain();

    void setHistogramViewGain(double gain);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);

    /** Tells the change listeners that the image information changed. */
    void fireStateChanged();
}
