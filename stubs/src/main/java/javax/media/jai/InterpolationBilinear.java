package javax.media.jai;

/**
 * Stand-in for JAI's bilinear interpolation: the four neighbours weighted by their distance.
 */
public class InterpolationBilinear extends Interpolation {

    public InterpolationBilinear() {
        super(2);
    }

    @Override
    double weight(double frac, int i) {
        return i == 0 ? 1 - frac : frac;
    }
}
