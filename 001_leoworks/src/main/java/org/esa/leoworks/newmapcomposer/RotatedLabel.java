/*
 * A focusable label whose text is zoomed and rotated through its font transform. changeZoom scales
 * the font transform, the size and the location by the ratio of new to old zoom. changeRotation
 * replaces the font transform with a rotation combined with the current zoom, and a yellow frame
 * is painted while the label has focus.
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

import javax.swing.JLabel;

public class RotatedLabel extends JLabel implements FocusListener {

    public double angle = 0; // radians
    public double zoomFactor = 1.0;
    public AffineTransform scaleXform;
    public AffineTransform inverseXform;
    private Point origLoc;
    double zf=0.1;

    public void changeZoom(double newZoomFactor){
        // The location and size are scaled by the zoom step. Example: (200,100) zoomed from 1.0
        // to 1.2 moves to (240,120).
        zf=newZoomFactor/zoomFactor;
        origLoc = this.getLocation();
        // The step is applied on top of the font's existing transform, so a rotation that is
        // already set is kept.
        AffineTransform fontXform = getFont().getTransform();
        fontXform.scale(newZoomFactor/zoomFactor, newZoomFactor/zoomFactor);
        // zoomFactor must be updated only after the step has been taken from it.
        zoomFactor = newZoomFactor;
        scaleXform = new AffineTransform(zoomFactor,0,0,zoomFactor,0,0);
        this.setFont(getFont().deriveFont(fontXform));
        this.setSize((int)Math.round(this.getWidth()*zf),(int)Math.round(this.getHeight()*zf));
        this.setLocation((int)Math.round(origLoc.x*zf),(int)Math.round(origLoc.y*zf));
        revalidate();
        repaint();
    }

    public void changeRotation(double rotAng){
        angle = rotAng;
        // Rotation is about the text origin and keeps the current zoom, and rotAng is taken in
        // radians.
        AffineTransform at = AffineTransform.getRotateInstance(angle);
        // The font transform is replaced rather than composed, so repeated calls with the same
        // angle give the same font.
        at.concatenate(AffineTransform.getScaleInstance(zoomFactor, zoomFactor));
        Font newFont = this.getFont().deriveFont(at);
        this.setFont(newFont);
        revalidate();
        repaint();
    }

    public void paintComponent(Graphics g) {
        // Works on a copy of the graphics, so the yellow colour and thin stroke do not leak into
        // later painting.
        Graphics2D g2d = (Graphics2D) g.create();
        super.paintComponent(g2d);
        if(hasFocus()){
            g2d.setColor(Color.yellow);
            g2d.setStroke(new BasicStroke(1.0f));
            g2d.drawRect(0, 0, getWidth()-1, getHeight()-1);
        }
        g2d.dispose();
    }

    public RotatedLabel(String text, double rotAngle) {
        super(text);
        // The angle is only stored here; the font stays unrotated until changeRotation is called.
        angle = rotAngle * Math.PI / 180.0; // -- conversion degrees to radians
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
