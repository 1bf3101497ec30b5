/*
 * Shows a still snapshot of the composer's zoomPanel. The constructor paints that panel once into
 * an RGB image and requests 0.4 times its size; paintComponent stretches the image over the panel
 * and frames it in red.
 */
package org.esa.leoworks.newmapcomposer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class MapPreviewDialog extends JPanel {

    private BufferedImage bi = null;
    public double zoomFactor = 0.4;
    public AffineTransform scaleXform;
    public AffineTransform inverseXform;

    public MapPreviewDialog(MapComposer mc){
        setLayout(new BorderLayout());
        // zoomPanel must already be laid out with a non-zero size, as BufferedImage rejects zero
        // dimensions; a 1000 by 800 panel asks for 400 by 320.
        setPreferredSize(new Dimension((int)(mc.zoomPanel.getSize().width*zoomFactor),(int)(mc.zoomPanel.getSize().height*zoomFactor)));
        bi = new BufferedImage(mc.zoomPanel.getWidth(), mc.zoomPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
        mc.zoomPanel.paint(bi.getGraphics());
    }

    protected void paintComponent(Graphics g){

        g.drawImage(bi, 0, 0, getWidth(), getHeight(), null);
        Graphics2D g2d = (Graphics2D) g;

        g2d.setColor(Color.red);
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.drawRect(0,0,getWidth()-1,getHeight()-1);

    }

}
