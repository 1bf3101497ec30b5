package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/**
 * Stand-in for JAI's writable tiled image: an image of samples that the caller writes, held in
 * one tile covering the whole image.
 */
public class TiledImage extends PlanarImage {

    private final WritableRaster raster;

    public TiledImage(int minX, int minY, int width, int height, int tileGridXOffset, int tileGridYOffset,
                      SampleModel tileSampleModel, ColorModel colorModel) {
        setImageLayout(new Rectangle(minX, minY, width, height), tileSampleModel, colorModel, null);
        raster = Raster.createWritableRaster(sampleModel, new Point(minX, minY));
    }

    /** The one tile, which holds the whole image: tileX and tileY are 0. */
    public WritableRaster getWritableTile(int tileX, int tileY) {
        return raster;
    }

    @Override
    public Raster getTile(int tileX, int tileY) {
        return raster;
    }

    @Override
    protected void computeRect(WritableRaster dest) {
        Rectangle part = dest.getBounds().intersection(getBounds());
        if (!part.isEmpty()) {
            dest.setRect(raster.createChild(part.x, part.y, part.width, part.height, part.x, part.y, null));
        }
    }
}
