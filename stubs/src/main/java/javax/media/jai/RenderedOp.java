package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.function.Consumer;

/**
 * Stand-in for JAI's operation node: the result of one operation created by {@link JAI#create},
 * worked out from its sources when its data is asked for.
 */
public class RenderedOp extends PlanarImage {

    private final Consumer<WritableRaster> computation;

    RenderedOp(Rectangle bounds, SampleModel model, ColorModel cm, ImageLayout layout,
               Consumer<WritableRaster> computation) {
        this.computation = computation;
        setImageLayout(bounds, model, cm, layout);
    }

    @Override
    protected void computeRect(WritableRaster dest) {
        computation.accept(dest);
    }
}
