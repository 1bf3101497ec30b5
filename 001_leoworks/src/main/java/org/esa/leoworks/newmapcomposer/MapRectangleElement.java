/*
 * Transparent, focusable 100 by 100 panel that outlines a rectangle in lineColor with a
 * lineThickness stroke, and adds a yellow frame around the panel while focused.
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

public class MapRectangleElement extends JPanel  implements FocusListener {

    public Color lineColor;
    public float lineThickness = 2.0f;

    public MapRectangleElement(){
        setOpaque(false);
        setPreferredSize(new Dimension(100,100));
        setFocusable(true);
        addFocusListener(this);
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(lineColor);
        g2.setStroke(new BasicStroke(lineThickness));
        // The rectangle is inset by the stroke width so the stroke stays inside the panel; at 100
        // by 100 with thickness 2 this is drawRect(2, 2, 95, 95), reaching 97 on both axes.
        g2.drawRect((int)lineThickness, (int)lineThickness,(int)(getWidth()-lineThickness-3),(int)(getHeight()-lineThickness-3));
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
