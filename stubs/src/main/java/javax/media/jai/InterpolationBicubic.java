package javax.media.jai;

/**
 * Stand-in for JAI's bicubic interpolation: the sixteen neighbours weighted by a cubic
 * convolution kernel (parameter -0.5); the positions are not quantised, so the subsample bits
 * change nothing.
 */
public class InterpolationBicubic extends Interpolation {

    public InterpolationBicubic(int subsampleBits) {
        super(4);
    }

    @Override
    double weight(double frac, int i) {
        double d = Math.abs(i - 1 - frac);
        double a = -0.5;
        if (d <= 1) {
            return (a + 2) * d * d * d - (a + 3) * d * d + 1;
        }
        return d < 2 ? a * d * d * d - 5 * a * d * d + 8 * a * d - 4 * a : 0;
    }
}
