package com.bc.ceres.swing.selection;

/**
 * Stand-in for the framework's listener to selection changes.
 */
public interface SelectionChangeListener {

    void selectionChanged(SelectionChangeEvent event);

    void selectionContextChanged(SelectionChangeEvent event);
}
