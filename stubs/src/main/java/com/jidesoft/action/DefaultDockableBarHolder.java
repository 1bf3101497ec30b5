package com.jidesoft.action;

import java.awt.BorderLayout;

import javax.swing.JFrame;

import com.jidesoft.swing.LayoutPersistence;

/**
 * Stand-in for JIDE's frame with dockable bars: a plain frame whose bars sit above its content.
 */
public class DefaultDockableBarHolder extends JFrame {

    private final DockableBarManager dockableBarManager = new DockableBarManager();

    public DefaultDockableBarHolder(String title) {
        super(title);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(dockableBarManager.getBarPanel(), BorderLayout.NORTH);
    }

    public DockableBarManager getDockableBarManager() {
        return dockableBarManager;
    }

    public LayoutPersistence getLayoutPersistence() {
        return dockableBarManager;
    }
}
