package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.leoworks.toolviews.vector.process.GPSImportDialog;

/**
 * Opens the dialog that imports a GPX file into waypoint, route and track shapefiles.
 */
public class GPSImportAction extends ExecCommand {

    @Override
    public void actionPerformed(CommandEvent event) {
        new GPSImportDialog().setVisible(true);
    }
}
