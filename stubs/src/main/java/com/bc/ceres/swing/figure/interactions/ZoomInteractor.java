package com.bc.ceres.swing.figure.interactions;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import com.bc.ceres.glayer.swing.LayerCanvas;
import com.bc.ceres.grender.Viewport;
import com.bc.ceres.swing.figure.AbstractInteractor;

/**
 * Stand-in for the host's zoom-in tool: a click doubles the zoom about the point clicked, a drag
 * fits the dragged rectangle into the view.
 */
public class ZoomInteractor extends AbstractInteractor {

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
        if (start == null || !(event.getComponent() instanceof LayerCanvas)) {
            return;
        }
        Viewport viewport = ((LayerCanvas) event.getComponent()).getViewport();
        Rectangle dragged = new Rectangle(start);
        dragged.add(event.getPoint());
        start = null;
        if (dragged.width > 4 && dragged.height > 4) {
            viewport.zoom(viewport.getViewToModelTransform().createTransformedShape(dragged).getBounds2D());
        } else {
            Point2D model = viewport.getViewToModelTransform().transform(event.getPoint(), null);
            viewport.setZoomFactor(viewport.getZoomFactor() * 2, model.getX(), model.getY());
        }
    }
}
