/*
 * Opens the vector processing tool view of the application's page, which it looks up by the view
 * class's full name.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.vector.process.VectorProcessingToolView;

/**
 * Opens the vector processing tool view.
 */
public class ShowVectorProcessingAction extends ExecCommand {

    @Override
    public void actionPerformed(CommandEvent event) {
        LDatApp.getApp().getPage().showToolView(VectorProcessingToolView.class.getName());
    }
}
