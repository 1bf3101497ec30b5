package org.esa.leoworks.newmapcomposer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Transparent, focusable panel that shows an image stretched to its size, with the image's own
 * size as preferred size. A yellow frame is shown while it has focus.
 */
public class MapImageElement extends JPanel implements FocusListener {

    private final ImageIcon icon;

    public MapImageElement(ImageIcon icon) {
        this.icon = icon;
        setOpaque(false);
        setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        setFocusable(true);
        addFocusListener(this);
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.drawImage(icon.getImage(), 0, 0, getWidth(), getHeight(), null);
        if (hasFocus()) {
            g2.setColor(Color.yellow);
            g2.setStroke(new BasicStroke(1.0f));
            g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }

    public void focusGained(FocusEvent focusEvent) {
        repaint();
    }

    public void focusLost(FocusEvent focusEvent) {
        repaint();
    }
}
