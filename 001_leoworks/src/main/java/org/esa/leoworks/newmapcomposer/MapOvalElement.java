/*
 * Transparent, focusable 100 by 100 panel that outlines an oval in lineColor with a stroke of
 * lineThickness, and draws a yellow frame around itself while it holds focus.
 */
package org.esa.leoworks.newmapcomposer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;

public class MapOvalElement extends JPanel  implements FocusListener {

    public Color lineColor;
    public float lineThickness = 2.0f;

    public MapOvalElement(){
        setOpaque(false);
        setPreferredSize(new Dimension(100,100));
        setFocusable(true);
        addFocusListener(this);
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(lineColor);
        g2.setStroke(new BasicStroke(lineThickness));
        // The oval is inset by the stroke width so the wide stroke is not clipped at the panel
        // edge; at 100 by 100 with thickness 2 this is drawOval(2, 2, 97, 97).
        g2.drawOval((int)lineThickness, (int)lineThickness, getWidth()-(int)lineThickness-1, getHeight()-(int)lineThickness-1);
        if(hasFocus()){
            g2.setColor(Color.yellow);
            g2.setStroke(new BasicStroke(1.0f));
            g2.drawRect(0, 0, getWidth()-1, getHeight()-1);
        }
    }

    public void focusGained(FocusEvent focusEvent) {
        repaint();
    }
    public void focusLost(FocusEvent focusEvent) {
        repaint();
    }
}
