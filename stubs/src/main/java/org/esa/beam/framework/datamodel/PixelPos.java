package org.esa.beam.framework.datamodel;

import java.awt.geom.Point2D;

/**
 * Stand-in for the framework's pixel position: image x and y, where (0.5, 0.5) is the centre of
 * the first pixel.
 */
public class PixelPos extends Point2D.Float {

    public PixelPos() {
    }

    public PixelPos(float x, float y) {
        super(x, y);
    }
}
