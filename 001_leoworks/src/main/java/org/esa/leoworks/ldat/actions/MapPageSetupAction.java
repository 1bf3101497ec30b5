/*
 * Shows the system page dialog, seeded with the default page, and stores the chosen format on the
 * open map's HtmlProcessor; with no map open it does nothing.
 */
package org.esa.leoworks.ldat.actions;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.leoworks.mapcomposer.Helper;
import org.esa.leoworks.mapcomposer.HtmlProcessor;

public class MapPageSetupAction extends ExecCommand {

    @Override
    public void actionPerformed(CommandEvent event) {

        HtmlProcessor hp = Helper.getOpenedMap();
        if (hp != null) {
            PrinterJob prnJob = PrinterJob.getPrinterJob();
            // A cancelled dialog returns the page it was given, so cancelling stores the default
            // page.
            PageFormat pf = prnJob.pageDialog(prnJob.defaultPage());
            hp.setMapPageFormat(pf);
        }
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(Helper.getOpenedFrameMap() != null);
    }
}
