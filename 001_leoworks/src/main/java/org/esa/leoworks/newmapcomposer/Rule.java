/*
 * Ruler component that paints only its clip area. Ticks are spaced unitPixels / ticksPerUnit
 * apart, counted from 0 in the component's own coordinates along its orientation, and every whole
 * unit gets a number.
 */
package org.esa.leoworks.newmapcomposer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;

/**
 * Ruler shown beside the map composer: ticks and numbers in centimetres (metric) or inches at the
 * screen's resolution, along the top (HORIZONTAL) or the left side (VERTICAL).
 */
public class Rule extends JComponent {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * Thickness of the ruler in pixels. setPreferredWidth and setPreferredHeight set only the
     * length.
     */
    private static final int SIZE = 25;

    private final int orientation;
    private final double unitPixels;
    private final int ticksPerUnit;

    public Rule(int orientation, boolean metric) {
        this.orientation = orientation;
        int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        // At 96 dpi the metric ruler has 37.8 pixels per centimetre with a tick every 3.78 pixels
        // (millimetres). The inch ruler has 96 pixels per inch with a tick every 12 pixels
        // (eighths).
        unitPixels = metric ? dpi / 2.54 : dpi;
        ticksPerUnit = metric ? 10 : 8;
    }

    public void setPreferredWidth(int width) {
        setPreferredSize(new Dimension(width, SIZE));
    }

    public void setPreferredHeight(int height) {
        setPreferredSize(new Dimension(SIZE, height));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        g.setColor(new Color(230, 230, 230));
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        g.setColor(Color.black);
        g.setFont(new Font("SansSerif", Font.PLAIN, 9));
        int start = orientation == HORIZONTAL ? clip.x : clip.y;
        int end = start + (orientation == HORIZONTAL ? clip.width : clip.height);
        double tick = unitPixels / ticksPerUnit;
        // The loop starts at the last tick at or before the clip start and runs through a tick
        // exactly at the end, so partial repaints match the full drawing.
        for (int i = (int) (start / tick); i * tick <= end; i++) {
            int at = (int) Math.round(i * tick);
            // Whole units get 10-pixel ticks and half units 7 pixels (every 5th metric tick, every
            // 4th inch tick). All other ticks are 4 pixels.
            int length = i % ticksPerUnit == 0 ? 10 : i % (ticksPerUnit / 2) == 0 ? 7 : 4;
            if (orientation == HORIZONTAL) {
                g.drawLine(at, SIZE - 1, at, SIZE - 1 - length);
            } else {
                g.drawLine(SIZE - 1, at, SIZE - 1 - length, at);
            }
            if (i % ticksPerUnit == 0) {
                // The label is the unit count, for example tick 30 on the metric ruler shows "3".
                String label = Integer.toString(i / ticksPerUnit);
                if (orientation == HORIZONTAL) {
                    // The label is drawn just right of the tick near the top, or on the vertical
                    // ruler just below the tick near the left side.
                    g.drawString(label, at + 2, 10);
                } else {
                    g.drawString(label, 2, at + 10);
                }
            }
        }
    }
}
