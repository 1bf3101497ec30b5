package com.bc.ceres.swing.selection;

/**
 * Stand-in for the framework's selection context: a place where objects can be selected, e.g. the
 * figures of a view.
 */
public interface SelectionContext {

    Selection getSelection();

    /** Removes the selected objects from where they are. */
    void deleteSelection();

    /** Whether the selected objects can be deleted: here, whenever there are any. */
    default boolean canDeleteSelection() {
        return !getSelection().isEmpty();
    }
}
