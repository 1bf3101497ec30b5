package org.esa.beam.framework.datamodel;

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
}
