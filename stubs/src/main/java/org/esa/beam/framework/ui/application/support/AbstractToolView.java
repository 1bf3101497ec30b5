package org.esa.beam.framework.ui.application.support;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.esa.beam.framework.ui.application.ToolView;

/**
 * Stand-in for the host's tool view: a window of the application whose content it creates once.
 */
public abstract class AbstractToolView implements ToolView {

    private JComponent control;
    private String title;
    private boolean open;

    protected abstract JComponent createControl();

    /** The content, created on first use. */
    public JComponent getControl() {
        if (control == null) {
            control = createControl();
        }
        return control;
    }

    /** Whether the view's window is open: from when its page begins to show it until it is hidden. */
    public boolean isVisible() {
        return open || control != null && control.isShowing();
    }

    /** Told by the page each time it shows the view's window, and when it hides it. */
    public void setOpen(boolean open) {
        this.open = open;
    }

    /** The window the view's content lies in, or null. */
    public Window getPaneWindow() {
        return control != null ? SwingUtilities.getWindowAncestor(control) : null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Called each time the view's window is shown. */
    public void componentShown() {
    }

    /** Called when the view's window gets the focus. */
    public void componentFocusGained() {
    }

    /** Called once the view is no longer needed; lets go of what it holds. */
    public void dispose() {
    }

    /** Called each time the view's window is hidden. */
    public void componentHidden() {
    }
}
