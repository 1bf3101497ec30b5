package org.esa.beam.framework.help;

import java.awt.Component;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

/**
 * Stand-in for the host's help system. There are no help pages: the help ids are only kept on
 * the components, as the client property {@code helpId}.
 */
public final class HelpSys {

    private HelpSys() {
    }

    public static void enableHelpOnButton(AbstractButton button, String helpId) {
        button.putClientProperty("helpId", helpId);
    }

    public static void enableHelpKey(Component component, String helpId) {
        if (component instanceof RootPaneContainer) {
            component = ((RootPaneContainer) component).getRootPane();
        }
        if (component instanceof JComponent) {
            ((JComponent) component).putClientProperty("helpId", helpId);
        }
    }
}
