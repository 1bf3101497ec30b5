package org.esa.beam.framework.gpf;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Stand-in for the framework's tile: the samples of one raster inside a rectangle, addressed by
 * image pixel coordinates.
 */
public class Tile {

    private final Rectangle rectangle;
    private final Raster raster;

    /** A tile over raster, whose bounds are the tile's rectangle in image coordinates. */
    public Tile(Raster raster) {
        this.raster = raster;
        this.rectangle = raster.getBounds();
    }

    public Rectangle getRectangle() {
        return new Rectangle(rectangle);
    }

    public double getSampleDouble(int x, int y) {
        return raster.getSampleDouble(x, y, 0);
    }

    /** Writes a sample; only target tiles can be written. */
    public void setSample(int x, int y, int sample) {
        if (!(raster instanceof WritableRaster)) {
            throw new OperatorException("A source tile cannot be written");
        }
        ((WritableRaster) raster).setSample(x, y, 0, sample);
    }
}
