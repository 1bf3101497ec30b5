/*
 * Opens a print preview of the open map document. The map's frame is first selected and shown. A
 * background thread then asks for a page format and passes the map's editor to a DocumentRenderer
 * that scales the content to the page width, shown in an MPrintPreview.
 */
package org.esa.leoworks.ldat.actions;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.util.HashMap;

import javax.swing.JInternalFrame;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.leoworks.mapcomposer.DocumentRenderer;
import org.esa.leoworks.mapcomposer.Helper;
import org.esa.leoworks.mapcomposer.HtmlProcessor;
import org.esa.leoworks.mapcomposer.MPrintPreview;

public class MapPrintAction extends ExecCommand {

    HashMap<JInternalFrame, HtmlProcessor> list = new HashMap<JInternalFrame, HtmlProcessor>();

    @Override
    public void actionPerformed(CommandEvent event) {
        JInternalFrame frame = Helper.getOpenedFrameMap();
        final HtmlProcessor hp = Helper.getOpenedMap();
        if (hp != null) {
            try {
                // A vetoed selection is only logged, and the preview still opens.
                frame.setSelected(true);
            } catch (PropertyVetoException e) {
                e.printStackTrace();
            }
            frame.setVisible(true);
            // The page dialog and preview run on a separate thread, so the action returns at once
            // and the dialogs appear afterwards.
            Thread runner = new Thread() {
                public void run() {
                    PrinterJob prnJob = PrinterJob.getPrinterJob();
                    PageFormat pf = prnJob.pageDialog(prnJob.defaultPage());
                    DocumentRenderer doc = new DocumentRenderer();
                    doc.setScaleWidthToFit(true);
                    doc.setDocument(hp.getEditor());
                    new MPrintPreview(doc, pf);
                }
            };
            runner.start();
        }
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(Helper.getOpenedFrameMap() != null);

    }
}
