package org.esa.beam.framework.ui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the framework's user-interface helpers.
 */
public final class UIUtils {

    private UIUtils() {
    }

    public static void setRootFrameWaitCursor(Component component) {
        setRootFrameCursor(component, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public static void setRootFrameDefaultCursor(Component component) {
        setRootFrameCursor(component, Cursor.getDefaultCursor());
    }

    public static void setRootFrameCursor(Component component, Cursor cursor) {
        Component root = component != null ? SwingUtilities.getRoot(component) : null;
        if (root != null) {
            root.setCursor(cursor);
        }
    }

    /**
     * The title, or the title with the first free suffix " (2)", " (3)" … when a frame has it.
     */
    public static String getUniqueFrameTitle(JInternalFrame[] frames, String title) {
        String unique = title;
        for (int n = 2; isTaken(frames, unique); n++) {
            unique = title + " (" + n + ")";
        }
        return unique;
    }

    private static boolean isTaken(JInternalFrame[] frames, String title) {
        for (JInternalFrame frame : frames) {
            if (title.equals(frame.getTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The icon of a class-path resource; a blank 16 x 16 placeholder when there is none.
     */
    public static ImageIcon loadImageIcon(String resourcePath) {
        URL url = UIUtils.class.getClassLoader().getResource(resourcePath);
        return url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
