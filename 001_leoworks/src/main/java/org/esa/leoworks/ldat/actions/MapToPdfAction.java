/*
 * Exports the open map document to a one-page PDF. The user picks a file name, which gets a .pdf
 * extension, and then a page format. The map's text pane is resized to fit the page and painted
 * through iText's Graphics2D. Sizes convert between points and screen pixels through pixelToPoint,
 * which is taken from the screen resolution when the command is created.
 */
package org.esa.leoworks.ldat.actions;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.leoworks.mapcomposer.Helper;
import org.esa.leoworks.mapcomposer.HtmlProcessor;

public class MapToPdfAction extends ExecCommand {
    int inch = Toolkit.getDefaultToolkit().getScreenResolution();
    /**
     * Points per screen pixel. For example, at 96 dpi this is 0.75, so 20 points become 26.7
     * pixels.
     */
    float pixelToPoint = 72f / inch;
    /**
     * Target path, set by actionPerformed and read by paintToPDF, including on the error path.
     */
    String m_currentFile;

    @Override
    public void actionPerformed(CommandEvent event) {

        Helper.getOpenedFrameMap();
        final HtmlProcessor hp = Helper.getOpenedMap();

        if (hp != null) {
            JFileChooser m_chooser = new JFileChooser();
            if (m_chooser.showSaveDialog(hp) != JFileChooser.APPROVE_OPTION)
                return;
            File f = m_chooser.getSelectedFile();
            if (f == null)
                return;

            String outurl = f.getAbsolutePath();

            // The extension is replaced only when the last dot lies in the file name after its
            // first character. For example, /maps/site.html becomes /maps/site.pdf, while
            // /maps/.notes and /maps.v2/site both get .pdf appended.
            int mid = outurl.lastIndexOf(".");
            if (mid > outurl.lastIndexOf(File.separatorChar) + 1)
                m_currentFile = outurl.substring(0, mid) + ".pdf";
            else
                m_currentFile = outurl + ".pdf";
            paintToPDF(hp.getEditor());
        }
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(Helper.getOpenedFrameMap() != null);
    }

    /**
     * Writes the editor contents as one PDF page, sized to the chosen page format, to
     * m_currentFile. On failure the partial file is removed and the user is shown an error message.
     */
    public void paintToPDF(JTextPane ta) {
        FileOutputStream fos = null;
        try {
            PrinterJob prnJob = PrinterJob.getPrinterJob();
            PageFormat mpf = prnJob.pageDialog(prnJob.defaultPage());

            // PageFormat sizes are in points. The pane is set to the page size less 58 by 60
            // points, converted to pixels, so at 96 dpi a 595 by 842 page gives 716 by 1042
            // pixels.
            int width = (int) mpf.getWidth();
            int height = (int) mpf.getHeight();
            ta.setBounds(0, 0, (int) convertToPixels(width - 58), (int) convertToPixels(height - 60));

            Document document = new Document();
            fos = new FileOutputStream(m_currentFile);
            PdfWriter writer = PdfWriter.getInstance(document, fos);
            document.setPageSize(new Rectangle(width, height));
            document.open();
            PdfContentByte cb = writer.getDirectContent();
            cb.saveState();
            cb.concatCTM(1.0f, 0, 0, 1.0f, 0, 0);
            Graphics2D g2 = cb.createGraphics(width, height, null, true, .95f);

            // Offsets the content by 20 points converted to pixels, then scales it by pixelToPoint
            // / 1.3. At 96 dpi that is 26.7 units and a factor of about 0.58.
            AffineTransform at = new AffineTransform();
            at.translate(convertToPixels(20), convertToPixels(20));
            at.scale(pixelToPoint / 1.3, pixelToPoint / 1.3);
            g2.transform(at);

            // The white fill gives the page an opaque background before the root view paints the
            // styled text inside the pane's insets.
            g2.setColor(Color.WHITE);
            g2.fill(ta.getBounds());
            java.awt.Rectangle alloc = getVisibleEditorRect(ta);
            ta.getUI().getRootView(ta).paint(g2, alloc);

            g2.dispose();
            cb.restoreState();

            document.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
                new File(m_currentFile).delete();
            }
            JOptionPane.showMessageDialog(ta, "Could not write the PDF file: " + e.getMessage(),
                    "PDF export", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns the pane's bounds moved to the origin and shrunk by its insets, or null when the
     * pane has no width or height.
     */
    protected java.awt.Rectangle getVisibleEditorRect(JTextPane ta) {
        java.awt.Rectangle alloc = ta.getBounds();
        if ((alloc.width > 0) && (alloc.height > 0)) {
            alloc.y = 0;
            alloc.x = 0;
            Insets insets = ta.getInsets();
            alloc.x += insets.left;
            alloc.y += insets.top;
            alloc.width -= insets.left + insets.right;
            alloc.height -= insets.top + insets.bottom;
            return alloc;
        } else
            return null;
    }

    public float convertToPoints(int pixels) {
        return pixels * pixelToPoint;
    }

    public float convertToPixels(int points) {
        return points / pixelToPoint;
    }
}
