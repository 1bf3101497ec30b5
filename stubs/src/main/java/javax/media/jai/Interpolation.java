package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.Raster;

/**
 * Stand-in for JAI's interpolation: how a value between pixel centres is taken from the
 * neighbouring samples, weighting a square of kernelSize x kernelSize of them.
 */
public abstract class Interpolation {

    private final int kernelSize;

    protected Interpolation(int kernelSize) {
        this.kernelSize = kernelSize;
    }

    /** The weight of the i-th of the kernel's samples in one direction, frac past the centre left of it. */
    abstract double weight(double frac, int i);

    /**
     * The value of a band at (x, y), pixel centres lying on whole numbers; 0 where the nearest
     * pixel is outside src, whose edge samples repeat outward for the kernel.
     */
    double sample(Raster src, double x, double y, int band) {
        Rectangle bounds = src.getBounds();
        int nearestX = (int) Math.floor(x + 0.5);
        int nearestY = (int) Math.floor(y + 0.5);
        if (!bounds.contains(nearestX, nearestY)) {
            return 0;
        }
        if (kernelSize == 1) {
            return src.getSampleDouble(nearestX, nearestY, band);
        }
        int x0 = (int) Math.floor(x) - (kernelSize / 2 - 1);
        int y0 = (int) Math.floor(y) - (kernelSize / 2 - 1);
        double fx = x - Math.floor(x);
        double fy = y - Math.floor(y);
        double sum = 0;
        for (int j = 0; j < kernelSize; j++) {
            int sy = Math.max(bounds.y, Math.min(bounds.y + bounds.height - 1, y0 + j));
            for (int i = 0; i < kernelSize; i++) {
                int sx = Math.max(bounds.x, Math.min(bounds.x + bounds.width - 1, x0 + i));
                sum += weight(fx, i) * weight(fy, j) * src.getSampleDouble(sx, sy, band);
            }
        }
        return sum;
    }
}
