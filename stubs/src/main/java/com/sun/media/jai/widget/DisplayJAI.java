package com.sun.media.jai.widget;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;

import javax.swing.JPanel;

/**
 * Stand-in for JAI's image display widget: a panel that paints an image at its own size.
 */
public class DisplayJAI extends JPanel {

    private RenderedImage source;

    public DisplayJAI(RenderedImage image) {
        source = image;
        setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
    }

    /** Shows another image. */
    public void set(RenderedImage image) {
        source = image;
        setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
        revalidate();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        ((Graphics2D) g).drawRenderedImage(source,
                AffineTransform.getTranslateInstance(-source.getMinX(), -source.getMinY()));
    }
}
