package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.newmapcomposer.MapComposer;

/**
 * Opens a map composer of the selected scene view in a new internal frame.
 */
public class MapComposerAction extends ExecCommand {

    @Override
    public void actionPerformed(CommandEvent event) {
        ProductSceneView sceneView = VisatApp.getApp().getSelectedProductSceneView();
        MapComposer composer = new MapComposer(sceneView);
        VisatApp.getApp().createInternalFrame("Map Composer - " + sceneView.getSceneName(), null, composer,
                "LeoworksMapComposer");
        // the arrow keys that resize the map reach the composer while it has the focus
        composer.requestFocusInWindow();
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProductSceneView() != null);
    }
}
