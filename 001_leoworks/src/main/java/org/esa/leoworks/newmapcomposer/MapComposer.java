/*
 * Builds a scrollable map layout: a null-layout zoomPanel holds a captured image of a product
 * scene view (MapGeoContent) and, stacked above it, a credit line, corner latitude and longitude
 * labels, a scale bar and, for index-coded bands, a legend image. Drag and resize handling is
 * shared through one ComponentMover and one ComponentResizer that the overlays are registered
 * with. Arrow keys bound in the constructor grow or shrink the panel's preferred width or height
 * in ten percent steps and then resize the rulers to match. The public zoomPanel is the component
 * that the PDF export paints.
 */
package org.esa.leoworks.newmapcomposer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.ImageLegend;
import org.esa.beam.framework.ui.product.ProductSceneView;

public class MapComposer extends JScrollPane {


    public MapGeoContent mapContent;
    private final ComponentMover cm = new ComponentMover();
    private final ComponentResizer cr = new ComponentResizer();
    /**
     * Screen dots per inch; with the ratio below, a 96 dpi screen gives 72 / 96 = 0.75 points per
     * pixel.
     */
    int inch = Toolkit.getDefaultToolkit().getScreenResolution();
// The ratio between the pixels and the points
    float pixelToPoint = (float) 72 / inch;
    /**
     * Because the layout is null, every child keeps the exact location and size it is given, and a
     * child that is never sized stays 0 by 0 and does not show.
     */
    public JPanel zoomPanel = new JPanel();
    /**
     * Ten percent steps that are not inverses of each other: a height of 100 grows to 110, and
     * shrinking that gives 99, not 100.
     */
    final double ZOOM_IN_FACTOR = 1.1;
    final double ZOOM_OUT_FACTOR = 0.9;
    private Rule columnView;
    private Rule rowView;

    /**
     * Read only at the end of the constructor, where it sets whether the ruler headers are shown;
     * changing it afterwards does not show or hide them.
     */
    public boolean showRuler = false;

    public Font textFont = null;
    public Color textColor = null;
    public Color textBkgColor = null;
    public boolean textBkgTransp = true;
    public int textSize = 0;
    public boolean textBold = false;
    public boolean textItalic = false;
    public ProductSceneView sceneView = null;

    public MapComposer(ProductSceneView psv) {
        this.sceneView = psv;
        // With no layout manager, each element below is sized from its preferred size and placed
        // by hand.
        zoomPanel.setLayout(null);
        zoomPanel.setLocation(0, 0);
        setBackground(Color.WHITE);
        setMinimumSize(new Dimension(200, 200));
        columnView = new Rule(0, true);
        rowView = new Rule(1, true);
        setColumnHeaderView(columnView);
        setRowHeaderView(rowView);
        RotatedTextElement mapTitle = new RotatedTextElement("This map was created using LEOWorks, the EDUSPACE tool for learning with Earth Observation", 0);
        mapTitle.setForeground(java.awt.Color.black);
        mapTitle.setFont(new java.awt.Font("Serif", java.awt.Font.PLAIN, 10));
        mapTitle.setBackground(new Color(200, 200, 200, 70));
        mapTitle.setOpaque(true);
        zoomPanel.setComponentZOrder(mapTitle, 0);
        zoomPanel.add(mapTitle);
        // The size is taken only after the font is set, so the preferred size reflects the
        // 10-point font.
        mapTitle.setSize(mapTitle.getPreferredSize());

        mapContent = new MapGeoContent(psv);
        zoomPanel.add(mapContent);
        mapContent.setSize(mapContent.getSize());
        mapContent.setLocation(0, 0);
        // Swing paints the child with the highest index first, so index 0 is on top. Each overlay
        // added later is moved to index 1, pushing the map further back; the map image therefore
        // always ends up last and is drawn beneath everything else.
        zoomPanel.setComponentZOrder(mapContent, 1);

        zoomPanel.revalidate();
        // Places the credit line near the map's bottom right. For a map of 800 by 600 and a title
        // 300 wide, the x position is 800 - 100 - 300 - 30 = 370 and the y position is 600 - 70 =
        // 530.
        mapTitle.setLocation(mapContent.getWidth() - 100 - mapTitle.getWidth() - 30, mapContent.getHeight() - 70);


        // The map image itself is registered with the mover, so it can be dragged, but only the
        // title is made resizable at this point.
        cm.registerComponent(mapContent, mapTitle);
        cr.registerComponent(mapTitle);
        // The coordinate labels and the scale bar need a geocoding, and upLeftGeo and lowRightGeo
        // are only set when one exists, so without a geocoding the map shows only the credit line
        // and possibly a legend.
        if (mapContent.gc != null) {
            RotatedTextElement ulLat = new RotatedTextElement(mapContent.upLeftGeo.getLatString(), 0);
            RotatedTextElement ulLon = new RotatedTextElement(mapContent.upLeftGeo.getLonString(), 0);
            RotatedTextElement lrLat = new RotatedTextElement(mapContent.lowRightGeo.getLatString(), 0);
            RotatedTextElement lrLon = new RotatedTextElement(mapContent.lowRightGeo.getLonString(), 0);
            ulLat.setForeground(Color.darkGray);
            ulLon.setForeground(Color.darkGray);
            lrLat.setForeground(Color.darkGray);
            lrLon.setForeground(Color.darkGray);
            ulLat.setOpaque(true);
            ulLon.setOpaque(true);
            lrLat.setOpaque(true);
            lrLon.setOpaque(true);
            ulLat.setBackground(new Color(200, 200, 200, 70));
            ulLon.setBackground(new Color(200, 200, 200, 70));
            lrLat.setBackground(new Color(200, 200, 200, 70));
            lrLon.setBackground(new Color(200, 200, 200, 70));
            zoomPanel.add(ulLat);
            zoomPanel.add(ulLon);
            zoomPanel.add(lrLat);
            zoomPanel.add(lrLon);
            Font f = new Font("Arial", Font.BOLD, 11);
            ulLat.setFont(f);
            ulLon.setFont(f);
            lrLat.setFont(f);
            lrLon.setFont(f);

            ulLat.setSize(ulLat.getPreferredSize());

            ulLon.setSize(ulLon.getPreferredSize());
            lrLat.setSize(lrLat.getPreferredSize());
            lrLon.setSize(lrLon.getPreferredSize());
            // Upper-left labels sit at fixed offsets. Lower-right labels are placed from the map
            // size: for 800 by 600, lrLat goes to (700, 550) and lrLon to (700, 530), the same row
            // as the credit line.
            ulLat.setLocation(40, 30);
            ulLon.setLocation(40, 50);
            lrLat.setLocation(mapContent.getWidth() - 100, mapContent.getHeight() - 50);
            lrLon.setLocation(mapContent.getWidth() - 100, mapContent.getHeight() - 70);
            zoomPanel.setComponentZOrder(ulLat, 1);
            zoomPanel.setComponentZOrder(ulLon, 1);
            zoomPanel.setComponentZOrder(lrLat, 1);
            zoomPanel.setComponentZOrder(lrLon, 1);

            // draw the map scale
            MapGraphicalScale mapScale = new MapGraphicalScale(psv, mapContent);
            zoomPanel.add(mapScale);
            mapScale.setSize(mapScale.getPreferredSize());
            // The scale bar starts 100 pixels from the left, on the same row as lrLat.
            mapScale.setLocation(100, mapContent.getHeight() - 50);
            zoomPanel.setComponentZOrder(mapScale, 1);
            cm.registerComponent(ulLat, ulLon, lrLat, lrLon, mapScale);
            cr.registerComponent(ulLat, ulLon, lrLat, lrLon, mapScale);
        }
        // The panel's preferred size follows the map's zoomed size, which the scroll pane uses to
        // decide the scrollable area.
        zoomPanel.setPreferredSize(mapContent.getPreferredSize());
        zoomPanel.revalidate();
        columnView.setPreferredWidth(zoomPanel.getWidth());
        rowView.setPreferredHeight(zoomPanel.getHeight());
        setColumnHeaderView(columnView);//add header ruler
        setRowHeaderView(rowView);
        // showRuler is false by default, so both rulers start hidden.
        getRowHeader().setVisible(showRuler);
        getColumnHeader().setVisible(showRuler);
        revalidate();//revalidates current viewport
        repaint();
        MapImageElement imageLegendOnMap = null;
        // A legend is only built for bands that carry an index coding. The raster is cast to Band,
        // so this step depends on the scene view showing a band.
        if (((Band) psv.getRaster()).getIndexCoding() != null) {
            ImageLegend imageLegend = new ImageLegend(psv.getImageInfo(), psv.getRaster());
            imageLegend.setBackgroundColor(Color.gray);
            imageLegend.setBackgroundTransparencyEnabled(true);
            imageLegend.setBackgroundTransparency(0.5f);
            BufferedImage image = imageLegend.createImage();
            imageLegendOnMap = new MapImageElement(new ImageIcon(image));
            zoomPanel.add(imageLegendOnMap);
            // The legend gets a fixed 110 by 200 box at (200, 200) instead of the size of the
            // image it was made from.
            imageLegendOnMap.setSize(new Dimension(110, 200));
            imageLegendOnMap.setLocation(200, 200);
            zoomPanel.setComponentZOrder(imageLegendOnMap, 1);
        }

        // The mover receives the resizer's drag insets, so both use the same edge band of a
        // component when a drag starts.
        cm.setDragInsets(cr.getDragInsets());
        if (imageLegendOnMap != null) {
            cr.registerComponent(imageLegendOnMap);
            cm.registerComponent(imageLegendOnMap);
        }
        // zoomPanel becomes the scrolled view, so its preferred size determines how far the scroll
        // pane can scroll.
        getViewport().setView(zoomPanel);
        // These bindings go into the scroll pane's focused-component input map, so the arrow keys
        // act only while the scroll pane itself has keyboard focus. Up and left shrink, down and
        // right grow, and each handler then resizes the rulers to the panel's new size.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "DecreaseH");
        getActionMap().put("DecreaseH", new AbstractAction() {

            public void actionPerformed(ActionEvent actionEvent) {
                decreaseHeight(actionEvent);
                columnView.setPreferredWidth(zoomPanel.getWidth());
                rowView.setPreferredHeight(zoomPanel.getHeight());
            }
        });
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "IncreaseH");
        getActionMap().put("IncreaseH", new AbstractAction() {

            public void actionPerformed(ActionEvent actionEvent) {
                increaseHeight(actionEvent);
                columnView.setPreferredWidth(zoomPanel.getWidth());
                rowView.setPreferredHeight(zoomPanel.getHeight());
            }
        });
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "DecreaseW");
        getActionMap().put("DecreaseW", new AbstractAction() {

            public void actionPerformed(ActionEvent actionEvent) {
                decreaseWidth(actionEvent);
                columnView.setPreferredWidth(zoomPanel.getWidth());
                rowView.setPreferredHeight(zoomPanel.getHeight());
            }
        });
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "IncreaseW");
        getActionMap().put("IncreaseW", new AbstractAction() {

            public void actionPerformed(ActionEvent actionEvent) {
                increaseWidth(actionEvent);
                columnView.setPreferredWidth(zoomPanel.getWidth());
                rowView.setPreferredHeight(zoomPanel.getHeight());
            }
        });


    }

    /**
     * Scales the panel's current on-screen height, not its earlier preferred height: 600 becomes
     * (int) 660.0 = 660. Only zoomPanel is resized; its children keep their positions and sizes,
     * so the map image itself is not scaled.
     */
    public void increaseHeight(ActionEvent e) {
        Dimension currSize = zoomPanel.getSize();
        zoomPanel.setPreferredSize(new Dimension(currSize.width, (int) (currSize.height * ZOOM_IN_FACTOR)));
        zoomPanel.revalidate();
        zoomOut();
        revalidate();
    }

    /**
     * For example, a height of 600 becomes 540; the width stays unchanged.
     */
    public void decreaseHeight(ActionEvent e) {
        Dimension currSize = zoomPanel.getSize();
        zoomPanel.setPreferredSize(new Dimension(currSize.width, (int) (currSize.height * ZOOM_OUT_FACTOR)));
        zoomPanel.revalidate();
        revalidate();
    }

    /**
     * For example, a width of 800 becomes 880. revalidate lets the scroll pane lay the view out
     * again at its new preferred size.
     */
    public void increaseWidth(ActionEvent e) {
        Dimension currSize = zoomPanel.getSize();
        zoomPanel.setPreferredSize(new Dimension((int) (currSize.width * ZOOM_IN_FACTOR), currSize.height));
        zoomPanel.revalidate();
        zoomOut();
        revalidate();
    }

    /**
     * For example, a width of 800 becomes 720; children outside the smaller area are clipped but
     * not moved.
     */
    public void decreaseWidth(ActionEvent e) {
        Dimension currSize = zoomPanel.getSize();
        zoomPanel.setPreferredSize(new Dimension((int) (currSize.width * ZOOM_OUT_FACTOR), currSize.height));
        zoomPanel.revalidate();
        revalidate();
    }

    public void zoomOut() {
        Rectangle currSize = zoomPanel.getVisibleRect();
        zoomPanel.getVisibleRect().setSize((int) (currSize.width * ZOOM_OUT_FACTOR), (int) (currSize.height * ZOOM_OUT_FACTOR));

    }

    /**
     * @return the mapContent
     */
    public MapGeoContent getMapContent() {
        return mapContent;
    }

    /**
     * @return the component mover
     */
    public ComponentMover getCm() {
        return cm;
    }

    /**
     * @return the component resizer
     */
    public ComponentResizer getCr() {
        return cr;
    }

}
