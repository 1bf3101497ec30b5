package javax.media.jai;

import java.awt.color.ColorSpace;

/**
 * Stand-in for JAI's intensity-hue-saturation colour space. Components, each in [0, 1], are
 * intensity I = (R + G + B) / 3, hue H (the angle of the colour around the grey axis, as a
 * fraction of a full turn, red at 0, green at 1/3, blue at 2/3) and saturation S = 1 - min(R, G, B) / I.
 * For a given hue and saturation R, G and B are proportional to I.
 */
public class IHSColorSpace extends ColorSpace {

    private static final IHSColorSpace INSTANCE = new IHSColorSpace();
    private static final ColorSpace SRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

    protected IHSColorSpace() {
        super(ColorSpace.TYPE_HSV, 3);
    }

    public static IHSColorSpace getInstance() {
        return INSTANCE;
    }

    @Override
    public float[] fromRGB(float[] rgb) {
        double r = rgb[0], g = rgb[1], b = rgb[2];
        double i = (r + g + b) / 3;
        double s = i > 0 ? 1 - Math.min(r, Math.min(g, b)) / i : 0;
        double d = Math.sqrt((r - g) * (r - g) + (r - b) * (g - b));
        double h = 0;
        if (d > 0) {
            h = Math.acos(Math.max(-1, Math.min(1, ((r - g) + (r - b)) / (2 * d)))) / (2 * Math.PI);
            if (b > g) {
                h = 1 - h;
            }
        }
        return new float[]{(float) i, (float) (h % 1), (float) s};
    }

    @Override
    public float[] toRGB(float[] ihs) {
        double i = ihs[0], h = ihs[1] * 2 * Math.PI, s = ihs[2];
        int sector = (int) Math.min(2, Math.floor(h / (2 * Math.PI / 3)));
        h -= sector * 2 * Math.PI / 3;
        double low = i * (1 - s);
        double high = i * (1 + s * Math.cos(h) / Math.cos(Math.PI / 3 - h));
        double rest = 3 * i - low - high;
        double[] rgb = new double[3];
        rgb[sector] = high;
        rgb[(sector + 1) % 3] = rest;
        rgb[(sector + 2) % 3] = low;
        return new float[]{clip(rgb[0]), clip(rgb[1]), clip(rgb[2])};
    }

    private static float clip(double value) {
        return (float) Math.max(0, Math.min(1, value));
    }

    @Override
    public float[] toCIEXYZ(float[] colorvalue) {
        return SRGB.toCIEXYZ(toRGB(colorvalue));
    }

    @Override
    public float[] fromCIEXYZ(float[] colorvalue) {
        return fromRGB(SRGB.fromCIEXYZ(colorvalue));
    }
}
