package com.jidesoft.action;

/**
 * Stand-in for JIDE's menu bar: a command bar holding the main menus.
 */
public class CommandMenuBar extends CommandBar {

    public CommandMenuBar(String name) {
        super(name);
    }

    /** Whether the bar takes the frame's whole width; as the frame's menu bar, it always does. */
    public void setStretch(boolean stretch) {
    }
}
