package com.bc.ceres.swing.selection;

/**
 * Stand-in for the framework's selection: the objects selected in a selection context.
 */
public interface Selection {

    boolean isEmpty();

    Object[] getSelectedValues();
}
