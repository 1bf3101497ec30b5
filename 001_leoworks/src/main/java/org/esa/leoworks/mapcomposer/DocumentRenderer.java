/*
 * Printable for a JEditorPane. Every call lays the root view out at the page width in document
 * units, measures the full height and paints only the page-high slice for the requested index.
 * setDocument must be called before the first print call.
 */
package org.esa.leoworks.mapcomposer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JEditorPane;
import javax.swing.text.View;

/**
 * Prints the document of an editor pane over as many pages as its height needs, cutting it into
 * page-high slices. With scale-width-to-fit, a document wider than the page is shrunk to the
 * page's width.
 */
public class DocumentRenderer implements Printable {

    private JEditorPane editor;
    private boolean scaleWidthToFit;

    public void setScaleWidthToFit(boolean scaleWidthToFit) {
        this.scaleWidthToFit = scaleWidthToFit;
    }

    public void setDocument(JEditorPane editor) {
        this.editor = editor;
    }

    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        View root = editor.getUI().getRootView(editor);
        double scale = 1;
        double preferredWidth = root.getPreferredSpan(View.X_AXIS);
        // Example: a document 800 wide on a page 400 wide gives scale 0.5. The layout width is
        // then 800 and each page holds 2 × the imageable height of the document.
        if (scaleWidthToFit && preferredWidth > pageFormat.getImageableWidth()) {
            scale = pageFormat.getImageableWidth() / preferredWidth;
        }
        double width = pageFormat.getImageableWidth() / scale;
        double pageHeight = pageFormat.getImageableHeight() / scale;
        // The unbounded height lets the view lay out its full length at this width, so the next
        // call gives the whole document height.
        root.setSize((float) width, Integer.MAX_VALUE);
        double height = root.getPreferredSpan(View.Y_AXIS);
        // Page 0 always exists, even for an empty document. With height 1500 and pageHeight 700,
        // pages 0 to 2 print and index 3 (2100 ≥ 1500) ends the job.
        if (pageIndex > 0 && pageIndex * pageHeight >= height) {
            return NO_SUCH_PAGE;
        }
        // The transforms go on a copy, so the caller's Graphics keeps its own state.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        g2.scale(scale, scale);
        // The slice is moved up by its offset in document units after scaling, and the clip hides
        // the rest of the document.
        g2.translate(0, -pageIndex * pageHeight);
        g2.clip(new Rectangle2D.Double(0, pageIndex * pageHeight, width, pageHeight));
        root.paint(g2, new Rectangle(0, 0, (int) width, (int) Math.ceil(height)));
        g2.dispose();
        return PAGE_EXISTS;
    }
}
