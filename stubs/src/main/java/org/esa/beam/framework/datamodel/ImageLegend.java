package org.esa.beam.framework.datamodel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

/**
 * Stand-in for the framework's image legend: an image of a raster's colour bar, its palette from
 * the maximum at the top to the minimum at the bottom, under the raster's name, on a background
 * that may be partly transparent.
 */
public class ImageLegend {

    private static final int WIDTH = 110;
    private static final int HEIGHT = 200;

    private final ImageInfo imageInfo;
    private final RasterDataNode raster;
    private Color backgroundColor = Color.white;
    private boolean backgroundTransparencyEnabled;
    private float backgroundTransparency;

    public ImageLegend(ImageInfo imageInfo, RasterDataNode raster) {
        this.imageInfo = imageInfo;
        this.raster = raster;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundTransparencyEnabled(boolean enabled) {
        backgroundTransparencyEnabled = enabled;
    }

    /** 0 is opaque, 1 fully transparent. */
    public void setBackgroundTransparency(float transparency) {
        backgroundTransparency = transparency;
    }

    /**
     * Always draws a vertical bar on a fixed 110 by 200 pixel image, headed by the raster's name
     * and labelled only at the maximum, middle and minimum; the framework's legend instead sizes
     * and lays itself out from its orientation, header text and tick settings.
     */
    public BufferedImage createImage() {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int alpha = backgroundTransparencyEnabled ? Math.round(255 * (1 - backgroundTransparency)) : 255;
        g.setColor(new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), alpha));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setFont(new Font("SansSerif", Font.BOLD, 11));
        FontMetrics metrics = g.getFontMetrics();
        g.setColor(Color.black);
        g.drawString(raster.getName(), 6, 4 + metrics.getAscent());
        int top = 12 + metrics.getHeight();
        int bottom = HEIGHT - 10;
        double min = imageInfo.getMinSample();
        double max = imageInfo.getMaxSample();
        for (int y = top; y < bottom; y++) {
            g.setColor(imageInfo.getColor(min + (max - min) * (bottom - 1 - y) / Math.max(1, bottom - 1 - top)));
            g.drawLine(8, y, 28, y);
        }
        g.setColor(Color.black);
        g.drawRect(8, top, 20, bottom - top - 1);
        g.setFont(new Font("SansSerif", Font.PLAIN, 10));
        DecimalFormat format = new DecimalFormat("0.###");
        int ascent = g.getFontMetrics().getAscent();
        g.drawString(format.format(max), 34, top + ascent);
        g.drawString(format.format((min + max) / 2), 34, (top + bottom + ascent) / 2);
        g.drawString(format.format(min), 34, bottom);
        g.dispose();
        return image;
    }
}
