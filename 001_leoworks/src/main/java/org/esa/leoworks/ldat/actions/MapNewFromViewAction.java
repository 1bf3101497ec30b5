/*
 * Turns the selected product scene view into a new map document. The view is painted into an image
 * and, when its raster has geocoding, annotated with corner coordinates, a scale bar and a north
 * arrow. The image is then saved as a PNG in the application data directory and inserted into a
 * fresh HTML document in a new internal frame. actionPerformed resets the mapImageWritten flag
 * before calling createMapImage and checks it afterwards, and the fixed path means each run
 * overwrites the previous image.
 */
package org.esa.leoworks.ldat.actions;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.esa.beam.framework.datamodel.GeoCoding;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.mapcomposer.HtmlProcessor;
import org.geotools.referencing.GeodeticCalculator;

public class MapNewFromViewAction extends ExecCommand {

    String generatedFileMapPath = SystemUtils.getApplicationDataDir() + File.separator + "map.png";

    /**
     * Set true before each createMapImage call; only the IOException branch clears it.
     */
    private boolean mapImageWritten;

    @Override
    public void actionPerformed(CommandEvent event) {

        ProductSceneView sceneView = VisatApp.getApp().getSelectedProductSceneView();
        if (sceneView == null) {
            return;
        }
        JInternalFrame active=null;
        // The processor is built with a null frame, and its internal frame is created around it
        // afterwards.
        HtmlProcessor htmp = new HtmlProcessor(active);
        htmp.newDocument();
        mapImageWritten = true;
        createMapImage(sceneView);
        // Image insertion and frame creation happen only after a successful write, so a failed
        // export opens no new frame.
        if (!mapImageWritten) {
            VisatApp.getApp().showErrorDialog("The map image could not be written to " + generatedFileMapPath);
            return;
        }
        htmp.insertImage2(generatedFileMapPath);
        JInternalFrame jif = VisatApp.getApp().createInternalFrame("Untitled(1)", null, htmp, null);
        // The listener holds the processor; each of its callbacks has an empty body.
        jif.addInternalFrameListener(new InternalFrameHandler(htmp));

    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProductSceneView() != null);
    }

    /**
     * Without geocoding the captured image is written with no annotations.
     */
    protected void createMapImage(ProductSceneView sceneView) {

        // Captures the view at its current on-screen size.
        BufferedImage bufferedImage = createImage(sceneView);
        Graphics2D g2d = bufferedImage.createGraphics();
        GeoCoding gc = sceneView.getRaster().getGeoCoding();

        if (gc != null) {
            // Corners of the visible region in raster pixel coordinates, converted to geographic
            // positions for the corner labels.
            PixelPos upLeftImage = new PixelPos((float) sceneView.getVisibleImageBounds().getMinX(), (float) sceneView.getVisibleImageBounds().getMinY());
            PixelPos lowRightImage = new PixelPos((float) sceneView.getVisibleImageBounds().getMaxX(), (float) sceneView.getVisibleImageBounds().getMaxY());

            GeoPos upLeftGeo = gc.getGeoPos(upLeftImage, null);
            GeoPos lowRightGeo = gc.getGeoPos(lowRightImage, null);
            g2d.setFont(new Font("Arial", Font.BOLD, 11));

            // Each label is drawn in black one pixel right and down, then in white on top, giving
            // a shadow. The upper-left latitude and longitude go top-left, and the lower-right
            // ones go bottom-right, 70 pixels in from the edge.
            g2d.setColor(Color.black);
            g2d.drawString(upLeftGeo.getLatString(), 6, 11);
            g2d.drawString(lowRightGeo.getLatString(), bufferedImage.getWidth() - 69, bufferedImage.getHeight() - 9);
            g2d.drawString(upLeftGeo.getLonString(), 6, 27);
            g2d.drawString(lowRightGeo.getLonString(), bufferedImage.getWidth() - 69, bufferedImage.getHeight() - 29);

            g2d.setColor(Color.white);
            g2d.drawString(upLeftGeo.getLatString(), 5, 10);
            g2d.drawString(lowRightGeo.getLatString(), bufferedImage.getWidth() - 70, bufferedImage.getHeight() - 10);
            g2d.drawString(upLeftGeo.getLonString(), 5, 25);
            g2d.drawString(lowRightGeo.getLonString(), bufferedImage.getWidth() - 70, bufferedImage.getHeight() - 30);

            // Raster pixels per screen pixel. For example, a visible region 2000 raster pixels
            // wide shown in an 800-pixel image gives dx = 2.5.
            double dx = Math.abs((upLeftImage.getX() - lowRightImage.getX()) / bufferedImage.getWidth());
            double dy = Math.abs((upLeftImage.getY() - lowRightImage.getY()) / bufferedImage.getHeight());

            // The scale bar is measured along a horizontal line from screen x 10 to x 110, 10
            // pixels above the bottom. That line is mapped back into raster and then geographic
            // coordinates, giving the ground length of 100 screen pixels in metres.
            double x1 = upLeftImage.getX() + 10 * dx;
            double y1 = upLeftImage.getY() + (bufferedImage.getHeight() - 10) * dy;
            double x2 = upLeftImage.getX() + 110 * dx;

            PixelPos p1 = new PixelPos((float) x1, (float) y1);
            PixelPos p2 = new PixelPos((float) x2, (float) y1);
            GeoPos g1 = gc.getGeoPos(p1, null);
            GeoPos g2 = gc.getGeoPos(p2, null);


            GeodeticCalculator calc = new GeodeticCalculator();
            calc.setStartingGeographicPoint(g1.getLon(), g1.getLat());
            calc.setDestinationGeographicPoint(g2.getLon(), g2.getLat());

            double dist = calc.getOrthodromicDistance();
            DecimalFormat twoPlaces = new DecimalFormat("0.#");
            // The length is rounded down to whole kilometres, with a minimum of 1 km. For example,
            // 2730 m gives 2000 m and a bar of round(2000 * 100 / 2730) = 73 pixels, while 450 m
            // gives 1000 m and a bar of 222 pixels.
            double roundScale = Math.floor(dist / 1000);
            if (roundScale < 1)
                roundScale += 1;
            roundScale = roundScale * 1000;

            int scaleLength = (int) Math.round((roundScale * 100) / dist);

            g2d.setColor(Color.black);
            g2d.drawLine(10, bufferedImage.getHeight() - 10, scaleLength + 10, bufferedImage.getHeight() - 10);
            g2d.drawString(twoPlaces.format(roundScale) + " m", 30, bufferedImage.getHeight() - 12);

            g2d.setColor(Color.white);
            g2d.drawLine(10, bufferedImage.getHeight() - 9, scaleLength + 10, bufferedImage.getHeight() - 9);
            g2d.drawString(twoPlaces.format(roundScale) + " m", 31, bufferedImage.getHeight() - 12);

            // The north arrow is a stem with two head strokes near the top-right corner, with N
            // below it. Here white is drawn first and black one pixel left afterwards, the reverse
            // of the label order.
            g2d.setFont(new Font("Arial", Font.BOLD, 20));

            g2d.drawLine(bufferedImage.getWidth() - 70, 10, bufferedImage.getWidth() - 80, 30);
            g2d.drawLine(bufferedImage.getWidth() - 70, 10, bufferedImage.getWidth() - 60, 30);
            g2d.drawLine(bufferedImage.getWidth() - 70, 10, bufferedImage.getWidth() - 70, 60);
            g2d.drawString("N", bufferedImage.getWidth() - 80, 90);


            g2d.setColor(Color.black);
            g2d.drawLine(bufferedImage.getWidth() - 71, 10, bufferedImage.getWidth() - 81, 30);
            g2d.drawLine(bufferedImage.getWidth() - 71, 10, bufferedImage.getWidth() - 61, 30);
            g2d.drawLine(bufferedImage.getWidth() - 71, 10, bufferedImage.getWidth() - 71, 60);
            g2d.drawString("N", bufferedImage.getWidth() - 81, 90);

            g2d.dispose();
        }

        System.err.println("MapFile :" + generatedFileMapPath.toString());

        // A failed write clears mapImageWritten so that actionPerformed can report it.
        try {
            ImageIO.write(bufferedImage, "png", new File(generatedFileMapPath));
        } catch (IOException e) {
            mapImageWritten = false;
            e.printStackTrace();
        }
    }

    /**
     * Paints the whole panel into an RGB image of its current size. A zero width or height makes
     * the BufferedImage constructor throw IllegalArgumentException.
     */
    private BufferedImage createImage(JPanel panel) {

        int w = panel.getWidth();
        int h = panel.getHeight();
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        panel.paint(g);
        return bi;
    }

    private class InternalFrameHandler implements InternalFrameListener {
        HtmlProcessor htmp = null;

        public InternalFrameHandler(HtmlProcessor htmp) {
            this.htmp = htmp;
        }

        public void internalFrameActivated(InternalFrameEvent e) {
        }

        public void internalFrameClosed(InternalFrameEvent e) {
        }

        public void internalFrameClosing(InternalFrameEvent e) {
        }

        public void internalFrameDeactivated(InternalFrameEvent e) {
        }

        public void internalFrameDeiconified(InternalFrameEvent e) {
        }

        public void internalFrameIconified(InternalFrameEvent e) {
        }

        public void internalFrameOpened(InternalFrameEvent e) {
        }
    }
}
