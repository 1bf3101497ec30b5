package com.bc.ceres.swing.selection;

/**
 * Stand-in for the framework's selection manager: follows the selection context in use, e.g. that
 * of the selected view.
 */
public class SelectionManager {

    private static final Selection EMPTY = new Selection() {
        public boolean isEmpty() {
            return true;
        }

        public Object[] getSelectedValues() {
            return new Object[0];
        }
    };

    private SelectionContext selectionContext;
    private final java.util.List<SelectionChangeListener> listeners = new java.util.ArrayList<SelectionChangeListener>();

    public void addSelectionChangeListener(SelectionChangeListener listener) {
        listeners.add(listener);
    }

    public void removeSelectionChangeListener(SelectionChangeListener listener) {
        listeners.remove(listener);
    }

    public void setSelectionContext(SelectionContext selectionContext) {
        this.selectionContext = selectionContext;
    }

    /** The selection of the context in use; empty, never null, without one. */
    public Selection getSelection() {
        return selectionContext != null ? selectionContext.getSelection() : EMPTY;
    }
}
