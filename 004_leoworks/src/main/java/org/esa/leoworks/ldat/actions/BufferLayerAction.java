package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.toolviews.vector.process.JBufferDialog;

/**
 * Opens the dialog that buffers a shapefile layer into a new shapefile.
 */
public class BufferLayerAction extends ExecCommand {

    @Override
    public void actionPerformed(CommandEvent event) {
        new JBufferDialog(VisatApp.getApp()).setVisible(true);
    }
}
