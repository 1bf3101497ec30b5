/*
 * Draws a graphical scale bar for a map. The constructor measures the ground distance under 100
 * pixels of the scene view, then picks a round power-of-ten length in metres and the matching bar
 * length in pixels. paintComponent draws the bar as four quarters in alternating colours, with
 * distance labels above it. changeZoom and getPreferredSize scale the panel by zoomFactor, paint
 * applies the same factor as a transform, and focus changes repaint to show or hide a yellow
 * frame.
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
import java.text.DecimalFormat;

import javax.swing.JPanel;

import org.esa.beam.framework.datamodel.GeoCoding;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.geotools.referencing.GeodeticCalculator;

public class MapGraphicalScale extends JPanel implements FocusListener {

    private ProductSceneView sceneView;
    private MapGeoContent mapGeoContent;
    private Font f = new Font("Arial",Font.BOLD,8);
    /**
     * Bar distance in metres: a power of ten from 100 to 10000000 once a geocoding exists,
     * otherwise 0.
     */
    private double roundScale;
    /**
     * Bar length in unzoomed pixels matching roundScale; 0 without a geocoding.
     */
    private int scaleLength;
    public Color color1 = Color.white;
    public Color color2 = Color.orange;
    public float lineThickness = 2.0f;
    public double zoomFactor = 1.0;
    public AffineTransform scaleXform;
    public AffineTransform inverseXform;

    public MapGraphicalScale(ProductSceneView sv,MapGeoContent mgc) {
        sceneView = sv;
        mapGeoContent = mgc;
        setFocusable(true);
        addFocusListener(this);

        GeoCoding gc = sceneView.getRaster().getGeoCoding();
        if(gc != null){
            PixelPos upLeftImage = new PixelPos((float) sceneView.getVisibleImageBounds().getMinX(), (float) sceneView.getVisibleImageBounds().getMinY());
            PixelPos lowRightImage = new PixelPos((float) sceneView.getVisibleImageBounds().getMaxX(), (float) sceneView.getVisibleImageBounds().getMaxY());
            // Image pixels per view pixel on each axis, used to turn view-pixel offsets into image
            // coordinates.
            double dx = Math.abs((upLeftImage.getX() - lowRightImage.getX()) / sceneView.getWidth());
            double dy = Math.abs((upLeftImage.getY() - lowRightImage.getY()) / sceneView.getHeight());
            // Both sample points lie 10 view pixels above the bottom edge, at 10 and 110 pixels
            // from the left, so they are 100 view pixels apart.
            double x1 = upLeftImage.getX() + 10 * dx;
            double y1 = upLeftImage.getY() + (sceneView.getHeight() - 10) * dy;
            double x2 = upLeftImage.getX() + 110 * dx;

            PixelPos p1 = new PixelPos((float) x1, (float) y1);
            PixelPos p2= new PixelPos((float) x2, (float) y1);

            GeoPos g1=gc.getGeoPos(p1,null);
            GeoPos g2=gc.getGeoPos(p2,null);
            GeodeticCalculator calc = new GeodeticCalculator();
            calc.setStartingGeographicPoint(g1.getLon(),g1.getLat());
            calc.setDestinationGeographicPoint(g2.getLon(),g2.getLat());
            // ground distance in metres covered by 100 screen pixels
            double dist = calc.getOrthodromicDistance();
            int minScaleBarLength=50;
            int maxScaleBarLength=300;
            // Each level checks whether dist reaches the next power of ten. At the first level
            // where it does not, the smaller round value is tried, and it is swapped for the
            // larger one if its bar would be under minScaleBarLength pixels. Example: dist = 15000
            // gives 15 and 1 at the 1 km and 10 km levels but 0 at 100 km, so roundScale = 10000
            // and scaleLength = round(10000*100/15000) = 67, which is kept.
            roundScale = Math.floor(dist/1000.0);//1 km
            scaleLength = (int)Math.round(roundScale*100/dist);
            if(roundScale < 1){
                roundScale = 100;//100 m
                scaleLength = (int)Math.round(roundScale*100/dist);
                if(scaleLength < minScaleBarLength){
                    roundScale = 1000;//1000 m (1 km)
                    scaleLength = (int)Math.round(roundScale*100/dist);
                }
            }else{
                roundScale = Math.floor(dist/10000.0);//10 km
                if(roundScale < 1){
                    roundScale = 1000;//1000 m (1 km)
                    scaleLength = (int)Math.round(roundScale*100/dist);
                    if(scaleLength < minScaleBarLength){
                        roundScale = 10000;//10 km
                        scaleLength = (int)Math.round(roundScale*100/dist);
                    }
                }else{
                    roundScale = Math.floor(dist/100000.0);//100 km
                    if(roundScale < 1){
                        roundScale = 10000;//10 km
                        scaleLength = (int)Math.round(roundScale*100/dist);
                        if(scaleLength < minScaleBarLength){
                            roundScale = 100000;//100 km
                            scaleLength = (int)Math.round(roundScale*100/dist);
                        }
                    }else{
                        roundScale = Math.floor(dist/1000000.0);//1000 km
                        if(roundScale < 1){
                            roundScale = 100000;//100 km
                            scaleLength = (int)Math.round(roundScale*100/dist);
                            if(scaleLength < minScaleBarLength){
                                roundScale = 1000000;//1000 km
                                scaleLength = (int)Math.round(roundScale*100/dist);
                            }
                        }else{
                            roundScale = Math.floor(dist/10000000.0);//10000 km
                            if(roundScale < 1){
                                roundScale = 1000000;//1000 km
                                scaleLength = (int)Math.round(roundScale*100/dist);
                                if(scaleLength < minScaleBarLength){
                                    roundScale = 10000000;//10000 km
                                    scaleLength = (int)Math.round(roundScale*100/dist);
                                }
                            }else{
                                // From 10000 km up, the largest round value is used with no
                                // minimum-length check.
                                roundScale = 10000000;//10000 km
                                scaleLength = (int)Math.round(roundScale*100/dist);
                            }
                        }
                    }
                }
            }
            // Width is 1.5 times the bar so the last label, which starts at the bar's end, has
            // room; the 40 pixels of height hold the labels and the bar.
            setSize(new Dimension((int)(scaleLength*1.5),40));
        }
    }

    public void changeZoom(double newZoomFactor){
        zoomFactor = newZoomFactor;
        // Uses the same formula as getPreferredSize, so the set size and the preferred size agree.
        setSize(new Dimension((int)(scaleLength*1.5*zoomFactor),(int)(40*zoomFactor)));
        revalidate();
        repaint();
    }

    public Dimension getPreferredSize(){
        Dimension zoomed = new Dimension((int)(scaleLength*1.5*zoomFactor),(int)(40*zoomFactor));
        return zoomed;
    }
    protected void paintComponent(Graphics g){
        Graphics2D g2d = (Graphics2D) g;
        AffineTransform backup = g2d.getTransform();
        // Rebuilt on each paint from zoomFactor; if zoomFactor is 0 the inverse cannot be formed
        // and inverseXform stays the identity created next.
        scaleXform = new AffineTransform(zoomFactor,0,0,zoomFactor,0,0);

        try {
            inverseXform = new AffineTransform();
            inverseXform = scaleXform.createInverse();
        } catch (Exception ex) {
        }

        // Drawing below uses unzoomed coordinates, and the transform saved above is restored at
        // the end so Swing's later painting is not scaled.
        g2d.transform(scaleXform);
        g2d.setStroke(new BasicStroke(lineThickness));
        g2d.setColor(color1);
        // Quarter boundaries use integer division; for scaleLength 67 they fall at 16, 33 and 50.
        g2d.drawLine(0 ,25 ,scaleLength/4 ,25 );
        g2d.setColor(color2);
        g2d.drawLine(scaleLength/4 ,25 ,scaleLength/2 ,25 );
        g2d.setColor(color1);
        g2d.drawLine(scaleLength/2 ,25 ,scaleLength*3/4 ,25 );
        g2d.setColor(color2);
        g2d.drawLine(scaleLength*3/4 ,25 ,scaleLength ,25 );

        // The pattern prints at most one fractional digit, so roundScale 10000 gives the labels 0,
        // 2500, 5000, 7500 and 10000 m.
        DecimalFormat twoPlaces = new DecimalFormat("0.#");
        g2d.setFont(f);
        g2d.setColor(Color.lightGray);
        g2d.drawString("0", 0 ,20);
        g2d.drawString(twoPlaces.format(roundScale/4.0) ,scaleLength/4 ,20);
        g2d.drawString(twoPlaces.format(roundScale/2.0) ,scaleLength/2 ,20);
        g2d.drawString(twoPlaces.format(roundScale*3.0/4.0) ,scaleLength*3/4 ,20);
        g2d.drawString(twoPlaces.format(roundScale)+" m" ,scaleLength ,20);
        if(hasFocus()){
            g2d.setColor(Color.yellow);
            g2d.setStroke(new BasicStroke(1.0f));
            g2d.drawRect(0, 0, getWidth()-2, getHeight()-2);
        }
        g2d.setTransform(backup);
    }
    public void focusGained(FocusEvent focusEvent) {
        repaint();
    }
    public void focusLost(FocusEvent focusEvent) {
        repaint();
    }

}
