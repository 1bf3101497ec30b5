/*
 * Captures a product scene view into an image once, at construction, and paints that image
 * stretched to the panel's size. When the raster has a geocoding, a grid of model-coordinate lines
 * with edge labels is drawn over the image. Zooming scales a stored base size instead of painting
 * the view again. The corner geo positions computed here are read by MapComposer for its labels. A
 * yellow border is drawn while the panel holds keyboard focus.
 */
package org.esa.leoworks.newmapcomposer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

import javax.swing.JPanel;

import org.esa.beam.framework.datamodel.GeoCoding;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.ui.product.ProductSceneView;

public class MapGeoContent extends JPanel implements FocusListener {

    public ProductSceneView sview;
    private Font f = new Font("Arial", Font.BOLD, 10);
    private BufferedImage bi = null;
    public boolean drawGrid = true;
    public Color gridColor = java.awt.Color.lightGray;
    public float lineThickness = 2;
    /**
     * Replaced in the constructor whenever the raster has a geocoding; the grid is only drawn in
     * that case.
     */
    public long gridStep = 3000;
    public GeoPos upLeftGeo;
    public GeoPos lowRightGeo;
    public GeoCoding gc;
    private PixelPos upLeftImage;
    private PixelPos lowRightImage;
    public double zoomFactor = 1;
    /**
     * The view's size at construction; changeZoom and getPreferredSize always scale this size,
     * never the current one.
     */
    private Dimension baseSize;
    public AffineTransform scaleXform;
    public AffineTransform inverseXform;
    /**
     * Visible model bounds, set only when a geocoding exists; the grid's positions and labels are
     * all derived from it.
     */
    Rectangle2D ext;

    public MapGeoContent(ProductSceneView sceneView) {
        sview = sceneView;
        setSize(sview.getSize());
        baseSize = sview.getSize();
        // The image is taken once, so later changes to the scene view do not appear here.
        // BufferedImage rejects a width or height of zero, so the view must already have a size.
        bi = new BufferedImage(sview.getWidth(), sview.getHeight(), BufferedImage.TYPE_INT_RGB);
        sview.paint(bi.getGraphics());
        gc = sview.getRaster().getGeoCoding();
        // The corners come from the visible image bounds, so only the part of the scene shown at
        // capture time is described.
        upLeftImage = new PixelPos((float) sview.getVisibleImageBounds().getMinX(), (float) sview.getVisibleImageBounds().getMinY());
        lowRightImage = new PixelPos((float) sview.getVisibleImageBounds().getMaxX(), (float) sview.getVisibleImageBounds().getMaxY());
        if (gc != null) {
            upLeftGeo = gc.getGeoPos(upLeftImage, null);
            lowRightGeo = gc.getGeoPos(lowRightImage, null);
            // For example, a visible width of 12,400 model units gives round(3.1) * 1000 = 3000. A
            // width below 2,000 rounds to a step of 0, which makes paintComponent skip the grid.
            ext = sview.getVisibleModelBounds();

            // about four grid lines across the visible width, rounded to whole kilometres
            gridStep = Math.round(ext.getWidth() / 4 / 1000) * 1000;

        }
        setFocusable(true);
        addFocusListener(this);


    }

    /**
     * setSize acts directly under the parent's null layout, and getPreferredSize reports the same
     * zoomed size to the scroll pane.
     */
    public void changeZoom(double newZoomFactor) {

        zoomFactor = newZoomFactor;
        Dimension unzoomed = baseSize;
        // Multiplies the original size, so repeated calls do not compound: 100 at factor 2 -> 200,
        // and back at factor 1 -> 100.
        setSize(new Dimension((int) (unzoomed.width * zoomFactor), (int) (unzoomed.height * zoomFactor)));

        revalidate();
        repaint();
    }

    /**
     * Reports the original size scaled by zoomFactor.
     */
    public Dimension getPreferredSize() {
        // Computed on each call from baseSize and zoomFactor, so any preferred size set from
        // outside is ignored.
        Dimension unzoomed = baseSize;
        Dimension zoomed = new Dimension((int) (unzoomed.width * zoomFactor), (int) (unzoomed.height * zoomFactor));
        return zoomed;


    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // The snapshot is stretched to the current size, so zooming enlarges pixels rather than
        // adding detail.
        g.drawImage(bi, 0, 0, getWidth(), getHeight(), null);

        int gHeight = getHeight();
        int gWidth = getWidth();
        if (gc != null && gridStep > 0) {
            upLeftGeo = gc.getGeoPos(upLeftImage, null);
            lowRightGeo = gc.getGeoPos(lowRightImage, null);

            if (drawGrid) {
                g2d.setColor(gridColor);
                g2d.setStroke(new BasicStroke(lineThickness));
                g2d.setFont(f);
                // First grid value strictly above the minimum: with a minimum of 10,500 and a step
                // of 3000, floor(3.5) + 1 = 4 gives 12,000. A minimum of exactly 9000 also gives
                // 12,000, so no line is drawn on the edge itself.
                double roundXm = (Math.floor(ext.getMinX() / (double) gridStep) + 1) * gridStep;
                double roundYm = (Math.floor(ext.getMinY() / (double) gridStep) + 1) * gridStep;
                double shiftXm = roundXm - ext.getMinX();
                double shiftYm = roundYm - ext.getMinY();
                // Model offsets are turned into pixels by the panel-to-extent ratio: a shift of
                // 1500 on a 12,000-wide extent drawn 600 pixels wide gives 75 pixels, and a step
                // of 3000 gives 150 pixels.
                int firstGridXi = (int) (shiftXm * gWidth / ext.getWidth());
                int firstGridYi = (int) (shiftYm * gHeight / ext.getHeight());

                int stepxi = (int) (gWidth * gridStep / ext.getWidth());

                int stepyi = (int) (gHeight * gridStep / ext.getHeight());

                // Labels have no decimal places, so 12000.0 prints as 12000.
                DecimalFormat twoPlaces = new DecimalFormat("0");
                int i = 0;
                // As a do-while loop, this draws at least one line even when the first grid value
                // is already past the maximum. Each line gets a label at the top, placed one font
                // height down, and one at the bottom.
                do {
                    String value = twoPlaces.format(roundXm + i * gridStep);
                    g2d.drawString(value, firstGridXi + i * stepxi, g2d.getFontMetrics().getHeight());//grid top line
                    g2d.drawString(value, firstGridXi + i * stepxi, gHeight - 2);//grid bottom line
                    g2d.drawLine(firstGridXi + i * stepxi, 0, firstGridXi + i * stepxi, gHeight); //vertical grid line
                    i++;
                } while ((roundXm + i * gridStep) < ext.getMaxX());
                i = 0;
                // Model y grows upward while screen y grows downward, so each horizontal line is
                // measured up from the bottom edge. Labels go on the left and, right-aligned, on
                // the right.
                do {
                    String value = twoPlaces.format(roundYm + i * gridStep);
                    g2d.drawString(value, 2, gHeight - firstGridYi - i * stepyi);
                    g2d.drawString(value, gWidth - g2d.getFontMetrics().stringWidth(value) - 2, gHeight - firstGridYi - i * stepyi);
                    g2d.drawLine(0, gHeight - firstGridYi - i * stepyi, gWidth, gHeight - firstGridYi - i * stepyi);
                    i++;
                } while ((roundYm + i * gridStep) < ext.getMaxY());
            }
        }
        if (hasFocus()) {
            g2d.setColor(java.awt.Color.yellow);
            g2d.setStroke(new BasicStroke(1));
            // The size minus one keeps the right and bottom edges of the border inside the panel.
            g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }

    public void focusGained(final FocusEvent focusEvent) {
        repaint();
        // The parent is repainted too, so the overlays stacked above the map in the same panel are
        // drawn again over the changed border.
        focusEvent.getComponent().getParent().repaint();
    }

    public void focusLost(final FocusEvent focusEvent) {
        repaint();
        focusEvent.getComponent().getParent().repaint();
    }
}
