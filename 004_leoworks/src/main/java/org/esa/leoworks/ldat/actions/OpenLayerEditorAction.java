package org.esa.leoworks.ldat.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.esa.beam.framework.ui.application.ApplicationPage;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.layermanager.LayerEditorToolView;

/**
 * Opens the layer editor for the selected layer of the selected view, as OpenLayerEditorCommand
 * does.
 */
public class OpenLayerEditorAction implements ActionListener {

    public void actionPerformed(ActionEvent e) {
        ApplicationPage page = VisatApp.getApp().getPage();
        if (page.getToolView(LayerEditorToolView.ID) != null) {
            page.showToolView(LayerEditorToolView.ID);
        }
    }
}
