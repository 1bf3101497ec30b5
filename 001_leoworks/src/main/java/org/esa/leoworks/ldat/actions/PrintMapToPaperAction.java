/*
 * Prints the map composer in the selected frame as a single page. A background thread installs a
 * Printable that paints the composer, shows the print dialog, and prints only if the user
 * confirms.
 */
package org.esa.leoworks.ldat.actions;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.newmapcomposer.MapComposer;

public class PrintMapToPaperAction extends ExecCommand {

    private MapComposer frame;
    @Override
    public void actionPerformed(CommandEvent event) {
        Object pane = VisatApp.getApp().getSelectedInternalFrame().getContentPane();
        if (!(pane instanceof MapComposer)) {
            return;
        }
        frame = (MapComposer) pane;
             Thread runner = new Thread() {
            public void run() {
                PrinterJob pj = PrinterJob.getPrinterJob();
                pj.setPrintable(new Printable() {
                    // Only page index 0 exists, so later requests end the job. The origin moves to
                    // the imageable area so the map starts inside the printer margins at its
                    // screen scale.
                    public int print(Graphics pg, PageFormat pf, int pageNum) {
                        if (pageNum > 0)
                            return Printable.NO_SUCH_PAGE;

                        Graphics2D g2 = (Graphics2D) pg;
                        g2.translate(pf.getImageableX(), pf.getImageableY());
                        frame.paint(g2);
                        return Printable.PAGE_EXISTS;
                    }
                });
                if (!pj.printDialog())
                    return;
                try {
                    pj.print();
                } catch (PrinterException ex) {
                }
            }
        };
        runner.start();
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getMapCount() > 0);
    }
}
