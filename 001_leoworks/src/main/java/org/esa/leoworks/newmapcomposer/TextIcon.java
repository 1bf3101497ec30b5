package org.esa.leoworks.newmapcomposer;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Icon that paints a text in the font and foreground colour of a component, read each time, so
 * it follows later changes of that component. Padding is added on every side.
 */
public class TextIcon implements Icon {

    /** How the text is laid out. */
    public enum Layout {
        HORIZONTAL
    }

    private final Component component;
    private final String text;
    private int padding;

    public TextIcon(Component component, String text, Layout layout) {
        this.component = component;
        this.text = text;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    private FontMetrics getMetrics() {
        return component.getFontMetrics(component.getFont());
    }

    public int getIconWidth() {
        return getMetrics().stringWidth(text) + 2 * padding;
    }

    public int getIconHeight() {
        return getMetrics().getHeight() + 2 * padding;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setFont(component.getFont());
        g2.setColor(component.getForeground());
        g2.drawString(text, x + padding, y + padding + getMetrics().getAscent());
        g2.dispose();
    }
}
