package org.esa.beam.framework.dataio;

import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;

import javax.media.jai.PlanarImage;
import javax.media.jai.TiledImage;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;

/**
 * Stand-in for the framework's subset builder: a new product of a product's bands, subsampled as
 * the subset definition says, with its geo-coding.
 */
public final class ProductSubsetBuilder {

    private ProductSubsetBuilder() {
    }

    /** The subset named name (the product's name when null); desc is not kept. */
    public static Product createProductSubset(Product product, ProductSubsetDef subsetDef, String name, String desc)
            throws IOException {
        // Only the subsampling steps are used: the region and node names of subsetDef are ignored,
        // so every band of the whole scene is copied, whereas the framework's builder keeps only
        // the region and the accepted nodes.
        int stepX = subsetDef.getSubSamplingX();
        int stepY = subsetDef.getSubSamplingY();
        int width = (product.getSceneRasterWidth() + stepX - 1) / stepX;
        int height = (product.getSceneRasterHeight() + stepY - 1) / stepY;
        Product subset = new Product(name != null ? name : product.getName(), product.getProductType(), width, height);
        for (Band band : product.getBands()) {
            Band subsetBand = new Band(band.getName(), band.getDataType(), width, height);
            PlanarImage image = band.getSourceImage();
            if (stepX != 1 || stepY != 1) {
                Raster data = image.getData();
                TiledImage sampled = new TiledImage(0, 0, width, height, 0, 0, image.getSampleModel(),
                        image.getColorModel());
                WritableRaster target = sampled.getWritableTile(0, 0);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        for (int b = 0; b < target.getNumBands(); b++) {
                            target.setSample(x, y, b, data.getSampleDouble(x * stepX, y * stepY, b));
                        }
                    }
                }
                image = sampled;
            }
            subsetBand.setSourceImage(image);
            subset.addBand(subsetBand);
        }
        product.transferGeoCodingTo(subset, subsetDef);
        return subset;
    }
}
