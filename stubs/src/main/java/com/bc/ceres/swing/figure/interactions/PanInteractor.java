package com.bc.ceres.swing.figure.interactions;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import com.bc.ceres.glayer.swing.LayerCanvas;
import com.bc.ceres.swing.figure.AbstractInteractor;

/**
 * Stand-in for the host's panner tool: dragging moves the view's content with the mouse.
 */
public class PanInteractor extends AbstractInteractor {

    private Point last;

    @Override
    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        last = event.getPoint();
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        if (last != null && event.getComponent() instanceof LayerCanvas) {
            ((LayerCanvas) event.getComponent()).getViewport().moveViewDelta(event.getX() - last.x, event.getY() - last.y);
            last = event.getPoint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        last = null;
    }
}
