package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's band: a raster of a product, of the product's scene size.
 */
public class Band extends RasterDataNode {

    public Band(String name, int dataType, int width, int height) {
        super(name, dataType, width, height);
    }

    /** The names of the band's index values; null, no band here is index-coded. */
    public IndexCoding getIndexCoding() {
        return null;
    }
}
