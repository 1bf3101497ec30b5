package com.bc.ceres.swing.figure;

import java.awt.Rectangle;

import com.bc.ceres.grender.Viewport;

/**
 * Stand-in for the framework's figure editor: the viewport figures are edited in and the
 * rectangle dragged out to select figures.
 */
public interface FigureEditor {

    Viewport getViewport();

    /** The selection rectangle in view coordinates, or null while none is dragged out. */
    Rectangle getSelectionRectangle();

    /** The figures selected. */
    FigureSelection getFigureSelection();

    /** The figures edited. */
    FigureCollection getFigureCollection();

    /** Removes the figures and what they draw; undoable is not kept here. */
    void deleteFigures(boolean undoable, Figure... figures);
}
