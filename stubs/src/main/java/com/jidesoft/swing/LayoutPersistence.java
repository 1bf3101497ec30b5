package com.jidesoft.swing;

/**
 * Stand-in for JIDE's layout persistence of a frame's dockable parts.
 */
public interface LayoutPersistence {

    /**
     * Puts every dockable part back where it was first placed.
     */
    void resetToDefault();
}
