package org.esa.beam.framework.datamodel;

import java.awt.Color;
import java.util.Arrays;

/**
 * Stand-in for the framework's band: a raster of a product, of the product's scene size.
 */
public class Band extends RasterDataNode {

    private SampleCoding sampleCoding;

    public Band(String name, int dataType, int width, int height) {
        super(name, dataType, width, height);
    }

    /** The names of the band's index values; null when the band is not index-coded. */
    public IndexCoding getIndexCoding() {
        return sampleCoding instanceof IndexCoding ? (IndexCoding) sampleCoding : null;
    }

    public void setSampleCoding(SampleCoding sampleCoding) {
        this.sampleCoding = sampleCoding;
        fireProductNodeChanged("sampleCoding");
    }

    /** The value of pixel (x, y) as text, whole for integer types; "NaN" outside the raster. */
    public String getPixelString(int x, int y) {
        if (x < 0 || y < 0 || x >= getRasterWidth() || y >= getRasterHeight()) {
            return "NaN";
        }
        double value = getPixelDouble(x, y);
        return getDataType() >= ProductData.TYPE_FLOAT32 ? String.valueOf(value) : String.valueOf((long) value);
    }

    /**
     * An index-coded band without a palette gets one: a colour of its own for each index value,
     * hues spread around the colour circle.
     */
    @Override
    public ImageInfo getImageInfo() {
        IndexCoding indexCoding = getIndexCoding();
        if (super.getImageInfo() == null && indexCoding != null && indexCoding.getIndexNames().length > 0) {
            String[] names = indexCoding.getIndexNames();
            double[] values = new double[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = indexCoding.getIndexValue(names[i]);
            }
            Arrays.sort(values);
            Color[] colors = new Color[values.length];
            for (int i = 0; i < values.length; i++) {
                colors[i] = Color.getHSBColor(i * 0.618034f % 1f, 0.8f, 0.95f);
            }
            setImageInfo(new ImageInfo(new ColorPaletteDef(values, colors)));
        }
        return super.getImageInfo();
    }
}
