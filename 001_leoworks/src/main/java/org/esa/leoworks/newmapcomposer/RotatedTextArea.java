/*
 * A focusable, non-wrapping text area whose text is zoomed and rotated through its font transform.
 * changeZoom scales the font, the component size and its location by the ratio of new to old zoom
 * factor. changeRotation replaces the font transform with a rotation combined with the current
 * zoom, and a yellow frame shows focus.
 */
package org.esa.leoworks.newmapcomposer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.AffineTransform;

import javax.swing.JTextArea;

public class RotatedTextArea extends JTextArea implements FocusListener {

    public double angle = 0.0; // radians
    public double zoomFactor = 1.0;
    public AffineTransform scaleXform;
    public AffineTransform inverseXform;
    private Point origLoc;
    private Point newLocation;

    public void changeZoom(double newZoomFactor){
        origLoc = this.getLocation();
        double zoomStep = newZoomFactor / zoomFactor;
        AffineTransform fontXform = getFont().getTransform();
        // Scaling composes with the font's current transform, so a rotation that is already set
        // survives zooming.
        fontXform.scale(zoomStep, zoomStep);
        zoomFactor = newZoomFactor;
        scaleXform = new AffineTransform(zoomFactor,0,0,zoomFactor,0,0);
        this.setFont(getFont().deriveFont(fontXform));
        // Size and location are scaled about the parent's origin, and Point stores the transformed
        // location rounded, so (150,75) zoomed from 1.0 to 1.5 lands at (225,113).
        this.setSize((int)Math.round(this.getWidth()*zoomStep),(int)Math.round(this.getHeight()*zoomStep));
        newLocation = new Point();
        AffineTransform.getScaleInstance(zoomStep, zoomStep).transform(origLoc,newLocation);
        this.setLocation(newLocation);

        revalidate();
        repaint();
    }

    public void changeRotation(double rotAng){
        angle = rotAng;

        // Rotates about the text origin and keeps the current zoom; rotAng is in radians.
        AffineTransform at = AffineTransform.getRotateInstance(angle);
        // Replacing the transform instead of composing it means repeated calls with one angle give
        // the same result.
        at.concatenate(AffineTransform.getScaleInstance(zoomFactor, zoomFactor));
        Font newFont = this.getFont().deriveFont(at);
        this.setFont(newFont);
        revalidate();
        repaint();
    }

    public void paintComponent(Graphics g) {
        // Painting uses a copy of the graphics, disposed at the end, so the focus colour and
        // stroke do not leak.
        Graphics2D g2d = (Graphics2D) g.create();
        super.paintComponent(g2d);
        if(hasFocus()){
            g2d.setColor(Color.yellow);
            g2d.setStroke(new BasicStroke(1.0f));
            g2d.drawRect(0, 0, getWidth()-1, getHeight()-1);
        }
        g2d.dispose();
    }

    public RotatedTextArea(String text, double rotAngle) {
        super(text);
        this.setLineWrap(false);
        angle = rotAngle * Math.PI / 180.0;  // -- conversion degrees to radians
        setFocusable(true);
        addFocusListener(this);
    }

    public void focusGained(FocusEvent focusEvent) {
        repaint();
    }

    public void focusLost(FocusEvent focusEvent) {
        repaint();
    }
}
