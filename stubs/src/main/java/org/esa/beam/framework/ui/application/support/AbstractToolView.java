package org.esa.beam.framework.ui.application.support;

import javax.swing.JComponent;

import org.esa.beam.framework.ui.application.ToolView;

/**
 * Stand-in for the host's tool view: a window of the application whose content it creates once.
 */
public abstract class AbstractToolView implements ToolView {

    private JComponent control;
    private String title;

    protected abstract JComponent createControl();

    /** The content, created on first use. */
    public JComponent getControl() {
        if (control == null) {
            control = createControl();
        }
        return control;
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

    /** Called each time the view's window is hidden. */
    public void componentHidden() {
    }
}
