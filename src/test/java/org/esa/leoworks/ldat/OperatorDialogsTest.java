package org.esa.leoworks.ldat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Commands that run operators through their dialogs.
 */
public class OperatorDialogsTest {

    private static LDatApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = TestApp.start();
    }

    /** Waits for a shown message box, closes it and returns its message. */
    static String closeMessage() throws Exception {
        JOptionPane pane = TestApp.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    JOptionPane found = findOptionPane((JDialog) window);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        });
        assertNotNull("message shown", pane);
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        return String.valueOf(pane.getMessage());
    }

    private static JOptionPane findOptionPane(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JOptionPane) {
                return (JOptionPane) child;
            }
            if (child instanceof Container && findOptionPane((Container) child) != null) {
                return findOptionPane((Container) child);
            }
        }
        return null;
    }

    @Test
    public void singleTileOperatorDialogReportsTheUnknownOperator() throws Exception {
        SwingUtilities.invokeLater(() -> app.getCommandManager().getExecCommand("singleTileOp").execute(null));
        String message = closeMessage();
        assertTrue(message, message.contains("nestOP1") && message.contains("registered"));
    }
}
