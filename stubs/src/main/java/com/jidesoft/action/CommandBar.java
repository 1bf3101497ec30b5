package com.jidesoft.action;

import javax.swing.JMenuBar;

/**
 * Stand-in for JIDE's command bar: a named bar of buttons or menus that a frame docks.
 */
public class CommandBar extends JMenuBar {

    private final DockableBarContext context = new DockableBarContext();

    public CommandBar(String name) {
        setName(name);
    }

    public DockableBarContext getContext() {
        return context;
    }

    /** The bar's title, which a floating bar would show; this one never floats. */
    public void setTitle(String title) {
    }
}
