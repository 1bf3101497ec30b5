package com.bc.ceres.swing.figure;

import java.awt.Cursor;

import javax.swing.event.MouseInputListener;

/**
 * Stand-in for the framework's interactor: receives the mouse events of the scene view it is
 * active in.
 */
public interface Interactor extends MouseInputListener {

    /** The cursor shown over a view while this interactor is active. */
    Cursor getCursor();
}
