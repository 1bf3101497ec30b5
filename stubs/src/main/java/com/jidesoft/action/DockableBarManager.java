package com.jidesoft.action;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import com.jidesoft.swing.LayoutPersistence;

/**
 * Stand-in for JIDE's dockable bar manager: lays the tool bars out in rows along the top of the
 * frame, wrapping at its width, ordered by their initial side and index.
 */
public class DockableBarManager implements LayoutPersistence {

    private final JPanel barPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 0)) {
        /** As high as the rows the bars wrap into at the panel's present width. */
        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            if (getWidth() == 0) {
                return size;
            }
            int x = 0;
            int rowHeight = 0;
            int height = 0;
            for (Component bar : getComponents()) {
                if (bar.isVisible()) {
                    Dimension barSize = bar.getPreferredSize();
                    if (x > 0 && x + barSize.width + 2 > getWidth()) {
                        height += rowHeight;
                        x = 0;
                        rowHeight = 0;
                    }
                    x += barSize.width + 2;
                    rowHeight = Math.max(rowHeight, barSize.height);
                }
            }
            return new Dimension(getWidth(), height + rowHeight);
        }
    };
    private final List<CommandBar> bars = new ArrayList<CommandBar>();

    /** The panel the bars are laid out on. */
    public Container getBarPanel() {
        return barPanel;
    }

    public void addDockableBar(CommandBar bar) {
        bars.add(bar);
        barPanel.add(bar);
        barPanel.revalidate();
    }

    public CommandBar getDockableBar(String name) {
        for (CommandBar bar : bars) {
            if (name.equals(bar.getName())) {
                return bar;
            }
        }
        return null;
    }

    /**
     * Shows every bar again, in order of side, then index, then the order they were added in.
     */
    public void resetToDefault() {
        List<CommandBar> ordered = new ArrayList<CommandBar>(bars);
        ordered.sort((a, b) -> a.getContext().getInitSide() != b.getContext().getInitSide()
                ? a.getContext().getInitSide() - b.getContext().getInitSide()
                : a.getContext().getInitIndex() - b.getContext().getInitIndex());
        barPanel.removeAll();
        for (Component bar : ordered) {
            barPanel.add(bar);
        }
        barPanel.revalidate();
        barPanel.repaint();
    }
}
