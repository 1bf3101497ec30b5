/*
 * Scans the desktop's internal frames and returns the first one whose content pane is an
 * HtmlProcessor or a MapComposer, either as the frame itself or as its content pane cast to that
 * type. Every method returns null when no such frame is open, so callers must check for null.
 */
package org.esa.leoworks.mapcomposer;

import javax.swing.JInternalFrame;

import org.esa.beam.visat.VisatApp;

public class Helper {

    public static JInternalFrame getOpenedFrameMap() {
        JInternalFrame frames[] = VisatApp.getApp().getAllInternalFrames();
        JInternalFrame frameOpen = null;
        // Frames are checked in the order the application returns them, and the loop stops at the
        // first match, so when several maps are open only one of them is found.
        for (JInternalFrame frame : frames) {
            if (frame.getContentPane() instanceof HtmlProcessor) {
                frameOpen = frame;
                break;
            }
        }
        return frameOpen;
    }

    public static JInternalFrame getOpenedComposerFrame() {
        JInternalFrame frames[] = VisatApp.getApp().getAllInternalFrames();
        JInternalFrame frameOpen = null;
        for (JInternalFrame frame : frames) {
            if (frame.getContentPane() instanceof org.esa.leoworks.newmapcomposer.MapComposer) {
                frameOpen = frame;
                break;
            }
        }
        return frameOpen;
    }

    public static HtmlProcessor getOpenedMap() {
        JInternalFrame fmap = getOpenedFrameMap();
        if (fmap != null) {
            // The cast cannot fail, because getOpenedFrameMap only returns frames whose content
            // pane passed the instanceof test.
            final HtmlProcessor html = (HtmlProcessor) fmap.getContentPane();
            return html;
        }
        return null;
    }

    public static org.esa.leoworks.newmapcomposer.MapComposer getOpenedComposer() {
        JInternalFrame fcomp = getOpenedComposerFrame();
        if (fcomp != null) {
            final org.esa.leoworks.newmapcomposer.MapComposer html = (org.esa.leoworks.newmapcomposer.MapComposer) fcomp.getContentPane();
            return html;
        }
        return null;
    }
}
