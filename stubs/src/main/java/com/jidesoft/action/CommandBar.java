package com.jidesoft.action;

import javax.swing.JMenuBar;

/**
 * Stand-in for JIDE's command bar: a named bar of buttons or menus that a frame docks.
 */
public class CommandBar extends JMenuBar {

    private final DockableBarContext context = new DockableBarContext();
    private String title;

    public CommandBar(String name) {
        setName(name);
        title = name;
    }

    public DockableBarContext getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
