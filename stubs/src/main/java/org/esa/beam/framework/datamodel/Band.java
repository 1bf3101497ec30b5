package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's band: a raster of a product, of the product's scene size.
 */
public class Band extends RasterDataNode {

    private IndexCoding indexCoding;

    public Band(String name, int dataType, int width, int height) {
        super(name, dataType, width, height);
    }

    /** The names of the band's index values; null when the band is not index-coded. */
    public IndexCoding getIndexCoding() {
        return indexCoding;
    }

    public void setSampleCoding(IndexCoding indexCoding) {
        this.indexCoding = indexCoding;
        fireProductNodeChanged("sampleCoding");
    }
}
