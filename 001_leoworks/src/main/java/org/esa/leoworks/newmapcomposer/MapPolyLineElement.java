/*
 * Turns a list of points into a transparent, focusable panel that draws them as an open polyline.
 * The constructor finds their bounding box, shifts the points so its corner becomes the origin,
 * sizes the panel to the box plus twice the stroke width and places it at the box corner.
 * paintComponent joins consecutive points and adds a yellow frame while the panel is focused.
 */
package org.esa.leoworks.newmapcomposer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class MapPolyLineElement extends JPanel implements FocusListener {

    private List<Point> pList;
    public float lineThickness = 2.0f;
    public Color lineColor;

    public MapPolyLineElement(List<Point> pointList, Color color, Float thickness){
        lineThickness = thickness;
        lineColor = color;
        setOpaque(false);
        pList=new ArrayList<Point>();
        // The list is new but holds the caller's Point objects, so the shift below also moves the
        // points in the caller's list.
        for (int i=0;i<=pointList.size()-1;i++){
            pList.add(pointList.get(i));
        }

        int widMax=0;
        int heiMax=0;
        int widMin=10000;
        int heiMin=10000;
        for(int i=0;i<=pList.size()-1;i++){
            if(pList.get(i).x>widMax){
                widMax=pList.get(i).x ;
            }
            if(pList.get(i).y>heiMax){
                heiMax=pList.get(i).y ;
            }
            if(pList.get(i).x<widMin){
                widMin=pList.get(i).x ;
            }
            if(pList.get(i).y<heiMin){
                heiMin=pList.get(i).y ;
            }
        }
        for(int i=0;i<=pList.size()-1;i++){
            pList.get(i).x=pList.get(i).x-widMin;
            pList.get(i).y=pList.get(i).y-heiMin;
        }
        // Example: points (50,80) and (150,30) with thickness 2 become (0,50) and (100,0); the
        // preferred size is 104 by 54 and the location is (50,30).
        setPreferredSize(new Dimension((widMax-widMin+(int)(2*lineThickness)),(heiMax-heiMin+(int)(2*lineThickness))));
        setLocation(widMin,heiMin);
        setFocusable(true);
        addFocusListener(this);
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(lineColor);
        g2.setStroke(new BasicStroke(lineThickness));
        // With fewer than two points no line is drawn.
        if(pList.size()>=2){
            for (int i=0;i<=pList.size()-2;i++){
                Point p1=pList.get(i);
                Point p2=pList.get(i+1);
                g2.drawLine(p1.x,p1.y,p2.x,p2.y);
            }
        }
        if(hasFocus()){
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
