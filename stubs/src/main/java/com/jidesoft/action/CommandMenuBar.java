package com.jidesoft.action;

/**
 * Stand-in for JIDE's menu bar: a command bar holding the main menus.
 */
public class CommandMenuBar extends CommandBar {

    private boolean stretch;

    public CommandMenuBar(String name) {
        super(name);
    }

    /**
     * Whether the bar takes the frame's whole width.
     */
    public void setStretch(boolean stretch) {
        this.stretch = stretch;
    }
}
