package org.esa.leoworks.ldat.actions;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.newmapcomposer.MapComposer;

/**
 * Command that lays out the selected map composer's zoom panel to the chosen page size and writes
 * it to a single-page PDF file.
 */
public class PrintMapToPdfAction extends ExecCommand {
    /**
     * Name of system property that holds the last folder used for page exports.
     */
    public static String PDFEXPORT_LAST_FOLDER = "PDFEXPORT_LAST_FOLDER";
    private MapComposer frame;

    /**
     * Screen dots per inch. PDF points are 1/72 inch, so at 96 dpi pixelToPoint is 72 / 96 = 0.75.
     */
    int inch = Toolkit.getDefaultToolkit().getScreenResolution();
// The ratio between the pixels and the points
    float pixelToPoint = (float) 72 / inch;
    String m_currentFile;

    @Override
    public void actionPerformed(CommandEvent event) {
        Object pane = VisatApp.getApp().getSelectedInternalFrame().getContentPane();
        if (!(pane instanceof MapComposer)) {
            return;
        }
        frame = (MapComposer) pane;
        File curentFolder = SystemUtils.getUserHomeDir();
        // Get default dir from system property
        if (System.getProperty(PDFEXPORT_LAST_FOLDER) != null) {
            curentFolder = new File(System.getProperty(PDFEXPORT_LAST_FOLDER));
        }
        JFileChooser m_chooser = new JFileChooser(curentFolder);
        // Cancelling or closing the dialog ends the action without writing anything.
        if (m_chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File f = m_chooser.getSelectedFile();
        if (f == null) {
            return;
        }
        System.setProperty(PDFEXPORT_LAST_FOLDER, f.getPath().toString());
        String outurl = f.getAbsolutePath();
        //Extension checks
        outurl = outurl.replaceAll("\\.pdf$", "");//Remove a .pdf extension at the end of the file and add it back
        // Both "map" and "map.pdf" become "map.pdf". The match is case-sensitive, so "map.PDF"
        // becomes "map.PDF.pdf".
        m_currentFile = outurl + ".pdf";
        paintMapToPDF(frame.zoomPanel);



    }

    @Override
    public void updateState(CommandEvent event) {
        final VisatApp app = VisatApp.getApp();
        // Enabled only while at least one map is open.
        setEnabled(app.getMapCount() > 0);
    }

    /**
     * Sizes the panel to fit the page, then paints it through a PDF Graphics2D. Failures are
     * printed as a stack trace, the partial file is removed and the user is shown an error message.
     */
    public void paintMapToPDF(JPanel panel) {
        FileOutputStream fos = null;
        try {
            PrinterJob prnJob = PrinterJob.getPrinterJob();
            PageFormat mpf = prnJob.pageDialog(prnJob.defaultPage());
            int width = (int) mpf.getWidth();//595 for A4
            int height = (int) mpf.getHeight();//842 for A4

            // Page size minus a margin of 58 by 60 points, converted to screen pixels. For A4 at
            // 96 dpi: (595 - 58) / 0.75 = 716 and (842 - 60) / 0.75 = 1042.
            panel.setBounds(0, 0, (int) this.convertToPixels(width - 58), (int) this.convertToPixels(height - 60));
            Document document = new Document();
            fos = new FileOutputStream(m_currentFile);
            PdfWriter writer = PdfWriter.getInstance(document, fos);
            document.setPageSize(new Rectangle(width, height));
            document.open();
            PdfContentByte cb = writer.getDirectContent();
            // Save the current state of the PDF, so we can restore later
            cb.saveState();
            // keep the upper left corner of our drawing at (0,0)
            cb.concatCTM(1, 0, 0, 1, 0, 0);
            // Pass false, so images are not converted to JPEG
            Graphics2D g2 = cb.createGraphics(width, height, null, false, 0.95f);
            AffineTransform at = new AffineTransform();
            // Offsets the drawing by 20 points converted to pixels (about 26.7 at 96 dpi). The
            // drawing is then shrunk by pixelToPoint, further divided by 1.3 (0.75 / 1.3 ≈ 0.58 at
            // 96 dpi).
            at.translate(this.convertToPixels(20), this.convertToPixels(20));
            at.scale(pixelToPoint / 1.3, pixelToPoint / 1.3);
            g2.transform(at);
            panel.paint(g2);
            g2.dispose();
            // Restore the state of the PDF
            cb.restoreState();
            // The document must be closed before the stream so the complete PDF is written out.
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
            JOptionPane.showMessageDialog(frame, "Could not write the PDF file: " + e.getMessage(),
                    "PDF export", JOptionPane.ERROR_MESSAGE);
        }
    }

    // Function to convert from pixels (default java application point dimension) to document points
    public float convertToPoints(int pixels) {
        // Example at 96 dpi: 100 pixels -> 75 points.
        return (pixels * pixelToPoint);
    }

    // Function to convert to pixels (default java application points dimension) from document points
    public float convertToPixels(int points) {
        // Example at 96 dpi: 75 points -> 100 pixels.
        return (points / pixelToPoint);
    }
}
