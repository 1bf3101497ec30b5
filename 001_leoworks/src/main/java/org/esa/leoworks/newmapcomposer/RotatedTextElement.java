/*
 * Shows a string as a rotated icon inside a single label, and outlines the panel in yellow while
 * it has keyboard focus. Changing the text or the angle rebuilds the text icon, the rotated icon
 * and the label, and swaps the old label out of the panel. The background colour is kept in a
 * private field and reaches only the label, when the label is built.
 */
package org.esa.leoworks.newmapcomposer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * JPanel designed to hold an icon with rotated text
 *
 */
public class RotatedTextElement extends JPanel implements FocusListener {
    public double angle = 0;
    public TextIcon ti;
    public RotatedIcon ri;
    public JLabel lbl;
    public String textStr = "";
    public boolean drawBkg = true;
    private Color background = new Color(255,255,255,255);

    public RotatedTextElement(String text, double rotAngle) {

        textStr = text;
        angle = rotAngle;

        ti = new TextIcon(this, textStr, TextIcon.Layout.HORIZONTAL);
        ti.setPadding(4);

        ri = new RotatedIcon(ti, angle);

        lbl = new JLabel(ri);
        lbl.setOpaque(drawBkg);
        lbl.setBackground(this.background);
        this.add(lbl);

        this.setFocusable(true);
        this.addFocusListener(this); // now we can process focusXXXX() methods below
    }

    public void setAngle(double ang) {

        angle = ang;

        ti = new TextIcon(this, textStr, TextIcon.Layout.HORIZONTAL);
        ti.setPadding(4);

        ri = new RotatedIcon(ti, angle);

        // Removing the old label first keeps exactly one label in the panel; without it, each call
        // would add another.
        this.remove(lbl);

        lbl = new JLabel(ri);

        lbl.setOpaque(drawBkg);
        lbl.setBackground(this.background);
        this.add(lbl);
    }

    public void setText(String text) {
        this.textStr = text;

        ti = new TextIcon(this, textStr, TextIcon.Layout.HORIZONTAL);
        ti.setPadding(4);

        ri = new RotatedIcon(ti, angle);

        this.remove(lbl);

        lbl = new JLabel(ri);
        lbl.setBackground(this.background);
        lbl.setOpaque(drawBkg);
        this.add(lbl);

    }



    @Override
    public Color getBackground() {
        return this.background;
    }

    //only stores the colour in our own field
    @Override
    public void setBackground(Color bkg) {
        this.background=bkg;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        // Only the focus border is painted here, and only while focused; the child label paints
        // the text.
        if (this.hasFocus()) {
            Graphics2D g2d = (Graphics2D) g;
            this.setBackground(this.background); //calls our setBackground method
            g2d.setColor(Color.yellow);
            g2d.setStroke(new BasicStroke(1.0f));
            // Subtracting one keeps the one-pixel outline inside the bounds: on a 100x40 panel it
            // runs from (0,0) to (99,39), the last visible pixels.
            g2d.drawRect(0, 0, getWidth()-1, getHeight()-1);
        }
    }

    @Override
    public void focusGained(FocusEvent focusEvent) {
        // The repaint runs paintComponent, which now sees hasFocus true and draws the border.
        repaint();
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        // The parent paints the area first, which clears the border this panel drew.
        getParent().repaint(getX(), getY(), getWidth(), getHeight());
    }
}
