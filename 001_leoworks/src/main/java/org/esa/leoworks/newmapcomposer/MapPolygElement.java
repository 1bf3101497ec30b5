/*
 * Turns a list of points into a transparent, focusable panel that outlines them as a closed
 * polygon. The constructor shifts the points so their bounding box starts at the origin, sizes the
 * panel to that box plus twice the stroke width and places it at the box's former corner.
 * paintComponent copies the shifted points into a Polygon on each paint and draws it, with a
 * yellow frame while focused.
 */
package org.esa.leoworks.newmapcomposer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class MapPolygElement extends JPanel implements FocusListener {

    private List<Point> pList;
    public float lineThickness = 2.0f;
    public Color lineColor;

    public MapPolygElement(List<Point> pointList, Color color, Float thickness){
        lineThickness = thickness;
        lineColor = color;
        setOpaque(false);
        pList=new ArrayList<Point>();
        // Only the list is copied; the Point objects are shared, so the caller's points are
        // shifted too.
        for (int i=0;i<=pointList.size()-1;i++){
            pList.add(pointList.get(i));
        }

        int widMax=0;
        int heiMax=0;
        int widMin=10000;
        int heiMin=10000;
        for(int i=0;i<=pList.size()-1;i++){
            if(pList.get(i).x > widMax){
                widMax = pList.get(i).x ;
            }
            if(pList.get(i).y > heiMax){
                heiMax = pList.get(i).y ;
            }
            if(pList.get(i).x < widMin){
                widMin = pList.get(i).x ;
            }
            if(pList.get(i).y < heiMin){
                heiMin = pList.get(i).y ;
            }
        }
        for(int i=0;i <= pList.size()-1;i++){
            pList.get(i).x = pList.get(i).x-widMin;
            pList.get(i).y = pList.get(i).y-heiMin;
        }
        // Example: a triangle (10,10), (60,10), (35,50) with thickness 3 is stored as (0,0),
        // (50,0), (25,40), gets a preferred size of 56 by 46 and sits at (10,10).
        setPreferredSize(new Dimension((widMax-widMin+(int)(2* lineThickness)),(heiMax-heiMin+(int)(2* lineThickness))));
        setLocation(widMin,heiMin);
        setFocusable(true);
        addFocusListener(this);
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(lineColor);
        g2.setStroke(new BasicStroke(lineThickness));
        int[] xArray=new int[pList.size()];
        int[] yArray=new int[pList.size()];
        for(int i=0;i<pList.size();i++){
            xArray[i]=pList.get(i).x;
            yArray[i]=pList.get(i).y;
        }
        Polygon plg=new Polygon(xArray,yArray,xArray.length);
        // drawPolygon joins the last point back to the first.
        g2.drawPolygon(plg);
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
