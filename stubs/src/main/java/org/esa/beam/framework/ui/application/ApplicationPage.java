package org.esa.beam.framework.ui.application;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.bc.ceres.swing.selection.SelectionManager;

import org.esa.beam.BeamUiActivator;
import org.esa.beam.framework.ui.application.support.AbstractToolView;

/**
 * Stand-in for the host's application page: opens the registered tool views in the dock beside
 * the desktop, one panel each with a title and a close button, and keeps one instance per id.
 */
public class ApplicationPage {

    private final Container dock;
    private final Map<String, AbstractToolView> toolViews = new HashMap<String, AbstractToolView>();
    private final Map<String, JPanel> panels = new HashMap<String, JPanel>();
    private final SelectionManager selectionManager = new SelectionManager();

    /**
     * @param dock the container the tool views' panels are added to; it is shown while it holds any
     */
    public ApplicationPage(Container dock) {
        this.dock = dock;
    }

    /** The tool view registered under id, created but not shown on first use; null when none is. */
    public AbstractToolView getToolView(String id) {
        if (!toolViews.containsKey(id) && BeamUiActivator.getInstance().getToolViewDescriptor(id) != null) {
            createToolView(id);
        }
        return toolViews.get(id);
    }

    /**
     * Shows the tool view registered under id, creating it on first use.
     */
    public AbstractToolView showToolView(final String id) {
        final AbstractToolView toolView = toolViews.containsKey(id) ? toolViews.get(id) : createToolView(id);
        JPanel panel = panels.get(id);
        toolView.setOpen(true);
        if (panel == null) {
            panel = new JPanel(new BorderLayout());
            JButton close = new JButton("\u00d7");
            close.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
            close.addActionListener(e -> hide(id));
            JPanel titleBar = new JPanel(new BorderLayout());
            titleBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
            titleBar.add(new JLabel(toolView.getTitle()), BorderLayout.CENTER);
            titleBar.add(close, BorderLayout.EAST);
            panel.add(titleBar, BorderLayout.NORTH);
            panel.add(toolView.getControl(), BorderLayout.CENTER);
            panel.setBorder(BorderFactory.createEtchedBorder());
            panels.put(id, panel);
            dock.add(panel);
            dock.setVisible(true);
            dock.getParent().revalidate();
            toolView.componentShown();
        }
        return toolView;
    }

    /** The selection manager of the page, told by the tools which selection context is in use. */
    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    private AbstractToolView createToolView(String id) {
        BeamUiActivator.ToolViewDescriptor descriptor = BeamUiActivator.getInstance().getToolViewDescriptor(id);
        if (descriptor == null) {
            throw new IllegalArgumentException("No tool view registered as " + id);
        }
        AbstractToolView toolView;
        try {
            toolView = (AbstractToolView) Class.forName(descriptor.getClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Tool view " + id + " not created", e);
        }
        toolView.setTitle(descriptor.getTitle());
        toolViews.put(id, toolView);
        return toolView;
    }

    /** Hides the tool view registered under id, when it is shown. */
    public void hideToolView(String id) {
        if (panels.containsKey(id)) {
            hide(id);
        }
    }

    private void hide(String id) {
        JPanel panel = panels.remove(id);
        dock.remove(panel);
        dock.setVisible(dock.getComponentCount() > 0);
        dock.getParent().revalidate();
        dock.getParent().repaint();
        toolViews.get(id).setOpen(false);
        toolViews.get(id).componentHidden();
    }
}
