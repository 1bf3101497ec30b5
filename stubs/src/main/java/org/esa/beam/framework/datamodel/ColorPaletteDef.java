package org.esa.beam.framework.datamodel;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the framework's colour palette: colours at sample values, read from a palette
 * file (.cpd), a properties file with numPoints, and for each point i color{i} ("r,g,b") and
 * sample{i}.
 */
public class ColorPaletteDef {

    private final double[] samples;
    private final Color[] colors;

    /** A grey palette, black at the least sample to white at the greatest. */
    public ColorPaletteDef(double minSample, double maxSample) {
        this(new double[]{minSample, maxSample}, new Color[]{Color.BLACK, Color.WHITE});
    }

    /** A palette of these colours at these samples, in increasing order. */
    public ColorPaletteDef(double[] samples, Color[] colors) {
        this.samples = samples;
        this.colors = colors;
    }

    public static ColorPaletteDef loadColorPaletteDef(File file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        try {
            int numPoints = Integer.parseInt(properties.getProperty("numPoints").trim());
            double[] samples = new double[numPoints];
            Color[] colors = new Color[numPoints];
            for (int i = 0; i < numPoints; i++) {
                String[] rgb = properties.getProperty("color" + i).split(",");
                colors[i] = new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
                        Integer.parseInt(rgb[2].trim()));
                samples[i] = Double.parseDouble(properties.getProperty("sample" + i).trim());
            }
            return new ColorPaletteDef(samples, colors);
        } catch (RuntimeException e) {
            throw new IOException("Not a colour palette file: " + file + " (" + e + ")", e);
        }
    }

    public Color[] getColors() {
        return colors.clone();
    }

    double[] getSamples() {
        return samples.clone();
    }
}
