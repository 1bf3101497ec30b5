package org.esa.beam.framework.ui.tool;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Stand-in for the host's factory of flat tool-bar buttons.
 */
public final class ToolButtonFactory {

    private ToolButtonFactory() {
    }

    /** A button showing only the icon; a toggle button when {@code toggle} is set. */
    public static AbstractButton createButton(Icon icon, boolean toggle) {
        AbstractButton button = toggle ? new JToggleButton(icon) : new JButton(icon);
        button.setFocusPainted(false);
        return button;
    }
}
