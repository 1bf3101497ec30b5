package javax.media.jai;

/**
 * Stand-in for JAI's nearest-neighbour interpolation: the value of the nearest pixel.
 */
public class InterpolationNearest extends Interpolation {

    public InterpolationNearest() {
        super(1);
    }

    @Override
    double weight(double frac, int i) {
        return 1;
    }
}
