package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.SampleModel;

/**
 * Stand-in for JAI's image layout hint: the size, tile size, sample and colour model an operation's result
 * is to have; fields left unset are the operation's own.
 */
public class ImageLayout {

    Integer width;
    Integer height;
    Integer tileWidth;
    Integer tileHeight;
    SampleModel sampleModel;
    ColorModel colorModel;

    public ImageLayout setWidth(int width) {
        this.width = width;
        return this;
    }

    public ImageLayout setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageLayout setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
        return this;
    }

    public ImageLayout setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
        return this;
    }

    public ImageLayout setSampleModel(SampleModel sampleModel) {
        this.sampleModel = sampleModel;
        return this;
    }

    public ImageLayout setColorModel(ColorModel colorModel) {
        this.colorModel = colorModel;
        return this;
    }
}
