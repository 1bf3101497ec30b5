package com.bc.ceres.swing.figure;

/**
 * Stand-in for the framework's selection of figures in a figure editor.
 */
public interface FigureSelection {

    /** Deselects every figure. */
    void removeAllFigures();
}
