package org.esa.leoworks.newmapcomposer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * Icon that paints another icon turned clockwise by an angle in degrees about its centre. Its size
 * is the bounding box of the turned icon.
 */
public class RotatedIcon implements Icon {

    private final Icon icon;
    private final double radians;

    public RotatedIcon(Icon icon, double degrees) {
        this.icon = icon;
        this.radians = Math.toRadians(degrees);
    }

    public int getIconWidth() {
        return (int) Math.ceil(Math.abs(icon.getIconWidth() * Math.cos(radians))
                + Math.abs(icon.getIconHeight() * Math.sin(radians)));
    }

    public int getIconHeight() {
        return (int) Math.ceil(Math.abs(icon.getIconWidth() * Math.sin(radians))
                + Math.abs(icon.getIconHeight() * Math.cos(radians)));
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(x + getIconWidth() / 2.0, y + getIconHeight() / 2.0);
        g2.rotate(radians);
        icon.paintIcon(c, g2, -icon.getIconWidth() / 2, -icon.getIconHeight() / 2);
        g2.dispose();
    }
}
