/*
 * Builds the map element that the command id names, adds it to the composer's zoom panel 30 pixels
 * inside the upper left corner of the part now visible, puts it in front of the other elements and
 * registers it with the objects from getCm() and getCr(). Text and image elements first ask the
 * user for input, and a cancel adds nothing. updateState turns the command on only while Helper
 * reports an opened composer frame, and actionPerformed relies on that.
 */
package org.esa.leoworks.ldat.actions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.esa.beam.framework.datamodel.ImageLegend;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.mapcomposer.Helper;
import org.esa.leoworks.newmapcomposer.MapComposer;
import org.esa.leoworks.newmapcomposer.MapGraphicalScale;
import org.esa.leoworks.newmapcomposer.MapImageElement;
import org.esa.leoworks.newmapcomposer.MapOvalElement;
import org.esa.leoworks.newmapcomposer.MapPolyLineElement;
import org.esa.leoworks.newmapcomposer.MapPolygElement;
import org.esa.leoworks.newmapcomposer.MapRectangleElement;
import org.esa.leoworks.newmapcomposer.RotatedTextElement;

/**
 * The map composer tool bar's commands: each adds the element its command id names to the open map
 * composer, in the upper left of the part shown, on top of the others, movable and resizable.
 * Text asks for the text, image for an image file.
 */
public class MapElementAction extends ExecCommand {

    @Override
    public void actionPerformed(CommandEvent event) {
        // The result is used without a check, so this relies on updateState having enabled the
        // command only while a composer frame is open.
        MapComposer composer = Helper.getOpenedComposer();
        Component element = createElement(composer, getCommandID());
        // Null comes from a cancelled dialog, empty text or an unknown command id, and the panel
        // is left untouched.
        if (element == null) {
            return;
        }
        // The visible rectangle is read before adding. With the view scrolled to (400, 200), the
        // element lands at (430, 230).
        Rectangle shown = composer.zoomPanel.getVisibleRect();
        composer.zoomPanel.add(element);
        // Size and place are set by hand to the element's preferred size, for example the pixel
        // size of an image element's image.
        element.setSize(element.getPreferredSize());
        element.setLocation(shown.x + 30, shown.y + 30);
        element.validate();
        // Z-order 0 paints the new element above every element already in the panel.
        composer.zoomPanel.setComponentZOrder(element, 0);
        // Both registrations add mouse listeners to the element itself, so only presses on the
        // element move or resize it.
        composer.getCm().registerComponent(element);
        composer.getCr().registerComponent(element);
        composer.zoomPanel.repaint();
    }

    /**
     * Picks the element by comparing the command id with fixed strings, first match wins. The
     * rectangle, oval, polyline and polygon are drawn in red, and null means nothing should be
     * added.
     */
    private static Component createElement(MapComposer composer, String commandId) {
        if ("lwmText".equals(commandId)) {
            // The dialog gives null on cancel. Empty text is refused as well, so a text element
            // never starts empty.
            String text = JOptionPane.showInputDialog(VisatApp.getApp().getMainFrame(), "Text:");
            if (text == null || text.isEmpty()) {
                return null;
            }
            RotatedTextElement textElement = new RotatedTextElement(text, 0);
            textElement.setFont(new Font("Serif", Font.PLAIN, 14));
            return textElement;
        } else if ("lwmeLegend".equals(commandId)) {
            // The legend is drawn once from the scene view's current image info and raster. The
            // element keeps that image, so later colour changes in the view do not reach it.
            ImageLegend legend = new ImageLegend(composer.sceneView.getImageInfo(), composer.sceneView.getRaster());
            legend.setBackgroundColor(Color.gray);
            legend.setBackgroundTransparencyEnabled(true);
            legend.setBackgroundTransparency(0.5f);
            return new MapImageElement(new ImageIcon(legend.createImage()));
        } else if ("lwmeImage".equals(commandId)) {
            JFileChooser chooser = new JFileChooser();
            // Cancelling the chooser gives no element.
            if (chooser.showOpenDialog(VisatApp.getApp().getMainFrame()) != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            return new MapImageElement(new ImageIcon(chooser.getSelectedFile().getPath()));
        } else if ("lwmeRectangle".equals(commandId)) {
            MapRectangleElement rectangle = new MapRectangleElement();
            rectangle.lineColor = Color.red;
            return rectangle;
        } else if ("lwmeOval".equals(commandId)) {
            MapOvalElement oval = new MapOvalElement();
            oval.lineColor = Color.red;
            return oval;
        } else if ("lwmePolyLine".equals(commandId)) {
            // A zigzag through four points, 120 pixels wide and 60 high, with a 2-pixel red line.
            return new MapPolyLineElement(Arrays.asList(new Point(0, 60), new Point(40, 0), new Point(80, 60),
                    new Point(120, 0)), Color.red, 2f);
        } else if ("lwmePolygon".equals(commandId)) {
            // A triangle 100 pixels wide and high, outlined in red with a 2-pixel line.
            return new MapPolygElement(Arrays.asList(new Point(0, 100), new Point(50, 0), new Point(100, 100)),
                    Color.red, 2f);
        } else if ("lwmeNorthArrow".equals(commandId)) {
            return new MapImageElement(new ImageIcon(createNorthArrow()));
        } else if ("lwmeScaleBar".equals(commandId)) {
            return new MapGraphicalScale(composer.sceneView, composer.mapContent);
        }
        return null;
    }

    /** An arrow pointing up with an N below it, drawn in white with a black shadow. */
    private static BufferedImage createNorthArrow() {
        // ARGB keeps the area outside the arrow transparent on the map.
        BufferedImage image = new BufferedImage(40, 90, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setFont(new Font("Arial", Font.BOLD, 20));
        for (Color color : new Color[]{Color.black, Color.white}) {
            // Black is drawn first at x = 20, then white at x = 21 on top. The black copy stays
            // visible one pixel to the left as the shadow.
            int x = color == Color.black ? 20 : 21;
            g.setColor(color);
            g.drawLine(x, 5, x - 10, 25);
            g.drawLine(x, 5, x + 10, 25);
            g.drawLine(x, 5, x, 55);
            g.drawString("N", x - 8, 82);
        }
        g.dispose();
        return image;
    }

    @Override
    public void updateState(CommandEvent event) {
        // Both the button state and actionPerformed depend on Helper finding the open composer
        // frame.
        setEnabled(Helper.getOpenedComposerFrame() != null);
    }
}
