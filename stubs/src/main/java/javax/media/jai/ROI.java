package javax.media.jai;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;

/**
 * Stand-in for JAI's region of interest: the pixels of an image whose first band is not 0.
 */
public class ROI {

    private final Raster data;

    public ROI(RenderedImage image) {
        data = image.getData();
    }

    public boolean contains(int x, int y) {
        return data.getBounds().contains(x, y) && data.getSample(x, y, 0) != 0;
    }
}
