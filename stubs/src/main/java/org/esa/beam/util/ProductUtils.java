package org.esa.beam.util;

import java.awt.Color;
import java.awt.image.Raster;

import com.bc.ceres.core.ProgressMonitor;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.ColorPaletteDef;
import org.esa.beam.framework.datamodel.GeoCoding;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.ImageInfo;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.datamodel.Stx;

/**
 * Stand-in for the framework's product helpers.
 */
public class ProductUtils {

    private ProductUtils() {
    }

    /** Gives the target the source's geo-coding; both products must have one raster size. */
    public static void copyGeoCoding(Product source, Product target) {
        target.setGeoCoding(source.getGeoCoding());
    }

    /** Adds a copy of the index coding, of the same name, to the target's index codings; returns it. */
    public static IndexCoding copyIndexCoding(IndexCoding sourceIndexCoding, Product target) {
        IndexCoding copy = new IndexCoding(sourceIndexCoding.getName());
        for (String name : sourceIndexCoding.getIndexNames()) {
            copy.addIndex(name, sourceIndexCoding.getIndexValue(name), sourceIndexCoding.getIndexDescription(name));
        }
        target.getIndexCodingGroup().add(copy);
        return copy;
    }

    /** Products here hold no metadata elements, so there is nothing to copy. */
    public static void copyMetadata(Product source, Product target) {
    }

    /**
     * The image info of rasters: a grey palette from black at the first raster's least value to
     * white at its greatest.
     */
    public static ImageInfo createImageInfo(RasterDataNode[] rasters, boolean assignMissingImageInfos,
                                            ProgressMonitor pm) {
        Stx stx = rasters[0].getStx(true, pm);
        return new ImageInfo(new ColorPaletteDef(stx.getMin(), stx.getMax()));
    }

    /**
     * The scatter plot of two rasters as width x height cells, row by row, the first row at the
     * top: a cell counts the pixels whose x value falls into its column of [minX, maxX] and whose
     * y value into its row of [minY, maxY], upwards. Pixels outside the ranges or NaN are left
     * out; empty cells are 0, so the background colour adds nothing to counts.
     */
    public static int[] createScatterPlotImage1(RasterDataNode rasterX, float minX, float maxX,
                                                RasterDataNode rasterY, float minY, float maxY,
                                                int width, int height, Color background, ProgressMonitor pm) {
        int[] counts = new int[width * height];
        Raster dataX = rasterX.getSourceImage().getData();
        Raster dataY = rasterY.getSourceImage().getData();
        int rows = Math.min(rasterX.getRasterHeight(), rasterY.getRasterHeight());
        int columns = Math.min(rasterX.getRasterWidth(), rasterY.getRasterWidth());
        pm.beginTask("Counting pixels", rows);
        try {
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < columns; x++) {
                    double vx = rasterX.scale(dataX.getSampleDouble(x, y, 0));
                    double vy = rasterY.scale(dataY.getSampleDouble(x, y, 0));
                    if (vx >= minX && vx <= maxX && vy >= minY && vy <= maxY) {
                        int column = Math.min(width - 1, (int) ((vx - minX) / (maxX - minX) * width));
                        int row = Math.min(height - 1, (int) ((vy - minY) / (maxY - minY) * height));
                        counts[(height - 1 - row) * width + column]++;
                    }
                }
                pm.worked(1);
            }
        } finally {
            pm.done();
        }
        return counts;
    }

    /**
     * Adds to the target product a band of the target name holding the data of the source band.
     *
     * @return the new band, or null when the source product has no band of that name
     */
    public static Band copyBand(String sourceBandName, Product sourceProduct, String targetBandName,
                                Product targetProduct) {
        Band source = sourceProduct.getBand(sourceBandName);
        if (source == null) {
            return null;
        }
        Band target = new Band(targetBandName, source.getDataType(), source.getRasterWidth(), source.getRasterHeight());
        target.setSourceImage(source.getSourceImage());
        targetProduct.addBand(target);
        return target;
    }

    /** The geographic position of the centre of the product's scene, or null without geo-coding. */
    public static GeoPos getCenterGeoPos(Product product) {
        GeoCoding geoCoding = product.getGeoCoding();
        return geoCoding == null ? null : geoCoding.getGeoPos(new PixelPos(
                0.5f * product.getSceneRasterWidth(), 0.5f * product.getSceneRasterHeight()), null);
    }
}
