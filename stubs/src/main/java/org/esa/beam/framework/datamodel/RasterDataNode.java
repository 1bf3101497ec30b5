package org.esa.beam.framework.datamodel;

import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;

import com.bc.ceres.core.ProgressMonitor;

import javax.media.jai.PlanarImage;
import javax.media.jai.TiledImage;

/**
 * Stand-in for the framework's raster node: a one-band raster of a data type, held as an image.
 */
public abstract class RasterDataNode extends ProductNode {

    private final int dataType;
    private final int rasterWidth;
    private final int rasterHeight;
    private PlanarImage sourceImage;
    private ImageInfo imageInfo;
    private Stx stx;

    protected RasterDataNode(String name, int dataType, int rasterWidth, int rasterHeight) {
        super(name);
        this.dataType = dataType;
        this.rasterWidth = rasterWidth;
        this.rasterHeight = rasterHeight;
    }

    public int getDataType() {
        return dataType;
    }

    public int getRasterWidth() {
        return rasterWidth;
    }

    public int getRasterHeight() {
        return rasterHeight;
    }

    /** The geo-coding of the product, or null. */
    public GeoCoding getGeoCoding() {
        Product product = getProduct();
        return product != null ? product.getGeoCoding() : null;
    }

    /**
     * The image of the raster's values; a raster without one gets an image of zeros.
     */
    public PlanarImage getSourceImage() {
        if (sourceImage == null) {
            Product product = getProduct();
            if (product != null && product.getProductReader() != null && this instanceof Band) {
                try {
                    sourceImage = PlanarImage.wrapRenderedImage(product.getProductReader().readBandImage((Band) this));
                } catch (IOException e) {
                    throw new IllegalStateException("Data of " + getName() + " not readable: " + e.getMessage(), e);
                }
            } else {
                sourceImage = PlanarImage.wrapRenderedImage(createCompatibleImage(dataType, rasterWidth, rasterHeight));
            }
        }
        return sourceImage;
    }

    /** Drops data that the product's reader can read again. */
    public void unloadRasterData() {
        Product product = getProduct();
        if (product != null && product.getProductReader() != null) {
            sourceImage = null;
        }
    }

    /** The palette the raster is shown with, or null for the grey stretch of its views. */
    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
        fireProductNodeChanged("imageInfo");
    }

    /** The geophysical value of a raw value: rasters here carry no scaling, so the same. */
    public double scale(double rawValue) {
        return rawValue;
    }

    /** The raster's statistics, computed once. */
    public Stx getStx() {
        return getStx(true, ProgressMonitor.NULL);
    }

    /** The raster's statistics, always computed accurately, once. */
    public Stx getStx(boolean accurate, ProgressMonitor pm) {
        if (stx == null) {
            Raster data = getSourceImage().getData();
            double min = Double.NaN;
            double max = Double.NaN;
            for (int y = 0; y < rasterHeight; y++) {
                for (int x = 0; x < rasterWidth; x++) {
                    double value = data.getSampleDouble(x, y, 0);
                    min = value < min || Double.isNaN(min) ? value : min;
                    max = value > max || Double.isNaN(max) ? value : max;
                }
            }
            stx = new Stx(min, max);
        }
        return stx;
    }

    /** The unit of the raster's values; the stand-in's rasters have none. */
    public String getUnit() {
        return null;
    }

    /** The expression of the pixels that count as valid; no raster here has one. */
    public String getValidPixelExpression() {
        return null;
    }

    /** Whether an image was set or read; false while getSourceImage would make or read one. */
    public boolean isSourceImageSet() {
        return sourceImage != null;
    }

    /**
     * The raster's pixel (x, y) is the image's sample at (x, y): an image lying elsewhere or of
     * another size is cut to the raster's area, zero where it has no data.
     */
    public void setSourceImage(RenderedImage sourceImage) {
        PlanarImage image = PlanarImage.wrapRenderedImage(sourceImage);
        Rectangle area = new Rectangle(rasterWidth, rasterHeight);
        if (!image.getBounds().equals(area)) {
            TiledImage cut = new TiledImage(0, 0, rasterWidth, rasterHeight, 0, 0, image.getSampleModel(),
                    image.getColorModel());
            cut.getWritableTile(0, 0).setRect(image.getData(area));
            image = cut;
        }
        this.sourceImage = image;
        stx = null;
        fireProductNodeChanged("sourceImage");
    }

    /** Reads the values of a rectangle, row by row, into pixels. */
    public int[] readPixels(int x, int y, int width, int height, int[] pixels) throws IOException {
        return getSourceImage().getData(new Rectangle(x, y, width, height)).getPixels(x, y, width, height, pixels);
    }

    /** Takes the values of the raster data, row by row, as the raster's image. */
    public void setRasterData(ProductData rasterData) {
        BufferedImage image = createCompatibleImage(dataType, rasterWidth, rasterHeight);
        for (int y = 0; y < rasterHeight; y++) {
            for (int x = 0; x < rasterWidth; x++) {
                image.getRaster().setSample(x, y, 0, rasterData.getElemDoubleAt(y * rasterWidth + x));
            }
        }
        setSourceImage(image);
    }

    /** The value at pixel (x, y) of the first image band. */
    public double getPixelDouble(int x, int y) {
        RenderedImage image = getSourceImage();
        int tileX = Math.floorDiv(x - image.getTileGridXOffset(), image.getTileWidth());
        int tileY = Math.floorDiv(y - image.getTileGridYOffset(), image.getTileHeight());
        Raster tile = image.getTile(tileX, tileY);
        return tile.getSampleDouble(x, y, 0);
    }

    /**
     * An empty one-band gray image of the AWT buffer type that holds dataType.
     */
    public static BufferedImage createCompatibleImage(int dataType, int width, int height) {
        int bufferType = ProductData.getDataBufferType(dataType);
        ComponentColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
                false, false, Transparency.OPAQUE, bufferType);
        WritableRaster raster = colorModel.createCompatibleWritableRaster(width, height);
        return new BufferedImage(colorModel, raster, false, null);
    }
}
