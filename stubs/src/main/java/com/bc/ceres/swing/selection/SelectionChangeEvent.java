package com.bc.ceres.swing.selection;

import java.util.EventObject;

/**
 * Stand-in for the framework's event of a changed selection in a selection context.
 */
public class SelectionChangeEvent extends EventObject {

    private final Object selectionContext;
    private final Selection selection;

    public SelectionChangeEvent(Object source, Object selectionContext, Selection selection) {
        super(source);
        this.selectionContext = selectionContext;
        this.selection = selection;
    }

    /** Where the selection was made, e.g. a view's figure editor. */
    public Object getSelectionContext() {
        return selectionContext;
    }

    public Selection getSelection() {
        return selection;
    }
}
