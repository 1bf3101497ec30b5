package com.bc.ceres.swing.figure.interactions;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import com.bc.ceres.glayer.swing.LayerCanvas;
import com.bc.ceres.grender.Viewport;
import com.bc.ceres.swing.figure.AbstractInteractor;

/**
 * Stand-in for the host's zoom-out tool: a click halves the zoom about the point clicked.
 */
public class ZoomOutInteractor extends AbstractInteractor {

    @Override
    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getComponent() instanceof LayerCanvas) {
            Viewport viewport = ((LayerCanvas) event.getComponent()).getViewport();
            Point2D model = viewport.getViewToModelTransform().transform(event.getPoint(), null);
            viewport.setZoomFactor(viewport.getZoomFactor() / 2, model.getX(), model.getY());
        }
    }
}
