package org.esa.beam.framework.dataio;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.RasterDataNode;

/**
 * Stand-in reader of the images javax.imageio reads (PNG, JPEG, TIFF, GIF, BMP): one band per
 * image band, named band_1, band_2 …, without geo-coding.
 */
public class ImageProductReader implements ProductReader {

    private final Map<Band, Integer> imageBands = new IdentityHashMap<Band, Integer>();
    private Raster raster;

    /**
     * subsetDef is ignored, so the whole image is always read, whereas the framework's readers
     * apply a subset definition they are given.
     */
    public Product readProductNodes(Object input, Object subsetDef) throws IOException {
        File file = (File) input;
        BufferedImage image = ImageIO.read(file);
        if (image == null) {
            throw new IOException("No image reader for " + file.getName());
        }
        raster = image.getRaster();
        String name = file.getName().replaceFirst("\\.[^.]*$", "");
        Product product = new Product(name, "image", image.getWidth(), image.getHeight());
        int dataType = ProductData.getProductDataType(raster.getDataBuffer().getDataType());
        for (int b = 0; b < raster.getNumBands(); b++) {
            Band band = new Band("band_" + (b + 1), dataType, image.getWidth(), image.getHeight());
            imageBands.put(band, b);
            product.addBand(band);
        }
        product.setFileLocation(file);
        product.setProductReader(this);
        return product;
    }

    public RenderedImage readBandImage(Band band) {
        int index = imageBands.get(band);
        BufferedImage image = RasterDataNode.createCompatibleImage(band.getDataType(), band.getRasterWidth(),
                band.getRasterHeight());
        double[] row = new double[band.getRasterWidth()];
        for (int y = 0; y < band.getRasterHeight(); y++) {
            raster.getSamples(0, y, row.length, 1, index, row);
            image.getRaster().setSamples(0, y, row.length, 1, 0, row);
        }
        return image;
    }
}
