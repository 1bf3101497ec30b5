package com.bc.ceres.swing.figure;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * Stand-in for the framework's interactor base: ignores every event; subclasses take those they
 * need.
 */
public abstract class AbstractInteractor implements Interactor {

    public Cursor getCursor() {
        return Cursor.getDefaultCursor();
    }

    public void mouseClicked(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mouseDragged(MouseEvent event) {
    }

    public void mouseMoved(MouseEvent event) {
    }
}
