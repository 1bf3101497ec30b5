package com.bc.ceres.swing.figure;

/**
 * Stand-in for the framework's component that has a figure editor.
 */
public interface FigureEditorAware {

    FigureEditor getFigureEditor();
}
