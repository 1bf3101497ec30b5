package com.bc.ceres.swing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Stand-in for the framework's helper that shows the whole text of tree rows cut off by a narrow
 * window: the row under the mouse gives its text as the tree's tool tip.
 */
public class TreeCellExtender {

    public static void equip(final JTree tree) {
        tree.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                tree.setToolTipText(path != null ? tree.convertValueToText(path.getLastPathComponent(),
                        false, false, true, 0, false) : null);
            }
        });
    }
}
