package org.esa.beam.util;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.operation.TransformException;

/**
 * Stand-in for the framework's product resizer: a copy of a product whose bands are resampled by
 * a factor on each axis, by nearest neighbour, bilinear or bicubic interpolation. The caller
 * gives it a geo-coding.
 */
public class ProductResizer {

    /** Resampling by the nearest pixel. */
    public static final int NEAREST = 0;
    /** Resampling by the four nearest pixels. */
    public static final int BILINEAR = 1;

    private final Product result;

    /**
     * @param resMethod NEAREST, BILINEAR or 2 for bicubic
     * @param scaleX    the factor of the width, e.g. 0.5 halves it
     * @param scaleY    the factor of the height
     */
    public ProductResizer(Product product, int resMethod, float scaleX, float scaleY)
            throws TransformException, FactoryException {
        int width = Math.max(1, Math.round(product.getSceneRasterWidth() * scaleX));
        int height = Math.max(1, Math.round(product.getSceneRasterHeight() * scaleY));
        result = new Product(product.getName(), product.getProductType(), width, height);
        result.setDescription(product.getDescription());
        for (Band band : product.getBands()) {
            Band resized = new Band(band.getName(), band.getDataType(), width, height);
            resized.setSourceImage(resample(band, resMethod, width, height));
            result.addBand(resized);
        }
    }

    /** The resized product, without a geo-coding. */
    public Product getResult() {
        return result;
    }

    private static BufferedImage resample(Band band, int resMethod, int width, int height) {
        Raster data = band.getSourceImage().getData();
        int srcWidth = data.getWidth();
        int srcHeight = data.getHeight();
        double[] src = data.getSamples(data.getMinX(), data.getMinY(), srcWidth, srcHeight, 0, (double[]) null);
        BufferedImage image = RasterDataNode.createCompatibleImage(band.getDataType(), width, height);
        int bufferType = image.getRaster().getDataBuffer().getDataType();
        boolean integral = bufferType != DataBuffer.TYPE_FLOAT && bufferType != DataBuffer.TYPE_DOUBLE;
        double[] row = new double[width];
        for (int y = 0; y < height; y++) {
            // the source position of the target pixel's centre
            double sy = (y + 0.5) * srcHeight / height - 0.5;
            for (int x = 0; x < width; x++) {
                double sx = (x + 0.5) * srcWidth / width - 0.5;
                double value;
                if (resMethod == NEAREST) {
                    value = sample(src, srcWidth, srcHeight, (int) Math.round(sx), (int) Math.round(sy));
                } else {
                    value = interpolate(src, srcWidth, srcHeight, sx, sy, resMethod == BILINEAR ? 1 : 2);
                }
                row[x] = integral ? Math.round(value) : value;
            }
            image.getRaster().setSamples(0, y, width, 1, 0, row);
        }
        return image;
    }

    /**
     * The value at (sx, sy) weighted from the 2 x 2 (radius 1) or 4 x 4 (radius 2) nearest pixels,
     * kept within the smallest and largest of them.
     */
    private static double interpolate(double[] src, int w, int h, double sx, double sy, int radius) {
        int x0 = (int) Math.floor(sx);
        int y0 = (int) Math.floor(sy);
        double sum = 0;
        double weights = 0;
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (int j = 1 - radius; j <= radius; j++) {
            double wy = kernel(sy - (y0 + j), radius);
            for (int i = 1 - radius; i <= radius; i++) {
                double weight = wy * kernel(sx - (x0 + i), radius);
                double value = sample(src, w, h, x0 + i, y0 + j);
                sum += weight * value;
                weights += weight;
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        return Math.max(min, Math.min(max, sum / weights));
    }

    /** The linear (radius 1) or cubic convolution (radius 2, a = -0.5) weight at distance d. */
    private static double kernel(double d, int radius) {
        d = Math.abs(d);
        if (radius == 1) {
            return Math.max(0, 1 - d);
        }
        if (d <= 1) {
            return 1.5 * d * d * d - 2.5 * d * d + 1;
        }
        return d < 2 ? -0.5 * d * d * d + 2.5 * d * d - 4 * d + 2 : 0;
    }

    private static double sample(double[] src, int w, int h, int x, int y) {
        return src[Math.max(0, Math.min(h - 1, y)) * w + Math.max(0, Math.min(w - 1, x))];
    }
}
