package com.bc.ceres.swing.figure.interactions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import com.bc.ceres.swing.figure.AbstractInteractor;

/**
 * Stand-in for the host's copy tool: copies the part of a view dragged over, or the whole view on
 * a click, to the system clipboard as an image.
 */
public class CopyInteractor extends AbstractInteractor {

    private Point start;

    @Override
    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        start = event.getPoint();
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        if (start == null) {
            return;
        }
        Component view = event.getComponent();
        Rectangle area = new Rectangle(start);
        area.add(event.getPoint());
        start = null;
        if (area.width < 2 || area.height < 2) {
            area = new Rectangle(0, 0, view.getWidth(), view.getHeight());
        }
        area = area.intersection(new Rectangle(0, 0, view.getWidth(), view.getHeight()));
        if (area.isEmpty()) {
            return;
        }
        final BufferedImage image = new BufferedImage(area.width, area.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.translate(-area.x, -area.y);
        view.paint(g);
        g.dispose();
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.imageFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.imageFlavor.equals(flavor);
            }

            public Image getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return image;
            }
        }, null);
    }
}
