/*
 * Computes samples on demand through computeRect, which each subclass fills for any rectangle it
 * is given. Every tile that is asked for stays in a map for the image's whole life, rather than in
 * a bounded tile cache as in JAI.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for JAI's planar image: a rendered image whose samples are worked out on demand for
 * any rectangle asked for (zero where the image has no data), tile by tile.
 */
public abstract class PlanarImage implements RenderedImage {

    protected int minX;
    protected int minY;
    protected int width;
    protected int height;
    protected int tileGridXOffset;
    protected int tileGridYOffset;
    protected int tileWidth;
    protected int tileHeight;
    protected SampleModel sampleModel;
    protected ColorModel colorModel;
    private final Map<Point, Raster> tiles = new HashMap<Point, Raster>();

    protected PlanarImage() {
    }

    /**
     * Sets the bounds, one tile covering them (or the layout's tile size), and the sample model (of any size) and colour model;
     * the layout's fields, where set, take the place of these.
     */
    protected void setImageLayout(Rectangle bounds, SampleModel model, ColorModel cm, ImageLayout layout) {
        if (layout != null) {
            bounds = new Rectangle(bounds.x, bounds.y, layout.width != null ? layout.width : bounds.width,
                    layout.height != null ? layout.height : bounds.height);
            model = layout.sampleModel != null ? layout.sampleModel : model;
            cm = layout.colorModel != null ? layout.colorModel : cm;
        }
        minX = bounds.x;
        minY = bounds.y;
        width = bounds.width;
        height = bounds.height;
        tileGridXOffset = minX;
        tileGridYOffset = minY;
        tileWidth = layout != null && layout.tileWidth != null ? layout.tileWidth : Math.max(1, width);
        tileHeight = layout != null && layout.tileHeight != null ? layout.tileHeight : Math.max(1, height);
        sampleModel = model.createCompatibleSampleModel(tileWidth, tileHeight);
        colorModel = cm != null && cm.isCompatibleSampleModel(sampleModel) ? cm : createColorModel(sampleModel);
    }

    /** Writes this image's samples into dest, whose bounds are in this image's coordinates. */
    protected abstract void computeRect(WritableRaster dest);

    /** The image itself when it is a planar image, else a planar image reading its data. */
    public static PlanarImage wrapRenderedImage(final RenderedImage image) {
        if (image instanceof PlanarImage) {
            return (PlanarImage) image;
        }
        PlanarImage wrapper = new PlanarImage() {
            @Override
            protected void computeRect(WritableRaster dest) {
                Rectangle part = dest.getBounds().intersection(getBounds());
                if (!part.isEmpty()) {
                    dest.setRect(image.getData(part));
                }
            }
        };
        wrapper.setImageLayout(new Rectangle(image.getMinX(), image.getMinY(), image.getWidth(), image.getHeight()),
                image.getSampleModel(), image.getColorModel(), null);
        return wrapper;
    }

    /** A grey colour model for one band, an RGB one for three, else null. */
    static ColorModel createColorModel(SampleModel model) {
        int bands = model.getNumBands();
        if (bands != 1 && bands != 3) {
            return null;
        }
        ColorSpace space = ColorSpace.getInstance(bands == 1 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
        return new ComponentColorModel(space, false, false, Transparency.OPAQUE, model.getDataType());
    }

    public Rectangle getBounds() {
        return new Rectangle(minX, minY, width, height);
    }

    public Raster getData(Rectangle region) {
        WritableRaster dest = Raster.createWritableRaster(
                sampleModel.createCompatibleSampleModel(region.width, region.height), new Point(region.x, region.y));
        computeRect(dest);
        return dest;
    }

    public Raster getData() {
        return getData(getBounds());
    }

    public WritableRaster copyData(WritableRaster raster) {
        if (raster == null) {
            return (WritableRaster) getData();
        }
        computeRect(raster);
        return raster;
    }

    public synchronized Raster getTile(int tileX, int tileY) {
        Point key = new Point(tileX, tileY);
        Raster tile = tiles.get(key);
        if (tile == null) {
            tile = getData(new Rectangle(tileGridXOffset + tileX * tileWidth, tileGridYOffset + tileY * tileHeight,
                    tileWidth, tileHeight));
            tiles.put(key, tile);
        }
        return tile;
    }

    public int getNumBands() {
        return sampleModel.getNumBands();
    }

    public Vector<RenderedImage> getSources() {
        // This is null even for an operation's result, unlike JAI, whose operation nodes list
        // their sources.
        return null;
    }

    public Object getProperty(String name) {
        // No property is ever defined here, and this class offers no way to set one.
        return Image.UndefinedProperty;
    }

    public String[] getPropertyNames() {
        return null;
    }

    public ColorModel getColorModel() {
        return colorModel;
    }

    public SampleModel getSampleModel() {
        return sampleModel;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getNumXTiles() {
        return (width + tileWidth - 1) / tileWidth;
    }

    public int getNumYTiles() {
        return (height + tileHeight - 1) / tileHeight;
    }

    public int getMinTileX() {
        return 0;
    }

    public int getMinTileY() {
        return 0;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public int getTileGridXOffset() {
        return tileGridXOffset;
    }

    public int getTileGridYOffset() {
        return tileGridYOffset;
    }
}
