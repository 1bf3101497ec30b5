/*
 * Moves the selected layer one place down among its siblings, toward the end of its parent's child
 * list, and skips past vector data collection layers. The command registers itself with the
 * application's command manager on construction and restores the layer selection after the move.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import com.bc.ceres.glayer.Layer;

import javax.swing.SwingUtilities;

import org.esa.beam.framework.ui.AppContext;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.VectorDataCollectionLayer;
import org.esa.beam.visat.VisatApp;

public class MoveLayerDownCommand extends ExecCommand {

    private final AppContext appContext;

    public MoveLayerDownCommand(AppContext appContext) {
        setLargeIcon(UIUtils.loadImageIcon("icons/Down24.gif"));
        this.appContext = appContext;
        // Adds itself only when a lookup by this class's name finds no command, so building a
        // second instance does not register another.
        if (VisatApp.getApp().getCommandManager().getCommand(this.getClass().getName()) == null)
            VisatApp.getApp().getCommandManager().addCommand(this);
    }

    @Override
    public void updateState(CommandEvent event) {
        // Enable only when a layer is selected in the current scene view
        setEnabled(true);

        if (VisatApp.getApp().getSelectedProductSceneView() == null) {
            setEnabled(false);
            return;
        }
        if (VisatApp.getApp().getSelectedProductSceneView() != null && VisatApp.getApp().getSelectedProductSceneView().getSelectedLayer() != null) {
            return;
        }
        setEnabled(false);
    }


    @Override
    public void actionPerformed(CommandEvent e) {
        final Layer selectedLayer = appContext.getSelectedProductSceneView().getSelectedLayer();
        Layer rootLayer = appContext.getSelectedProductSceneView().getRootLayer();
        if (selectedLayer != null && rootLayer != selectedLayer) {
            moveDown(selectedLayer);
        }
        // The root layer is never moved, and reselection is queued for a later event so it runs
        // after the remove and re-add in moveDown.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                MoveLayerDownCommand.this.appContext.getSelectedProductSceneView().setSelectedLayer(selectedLayer);
            }
        });
    }

    void moveDown(Layer layer) {
        if (canMove(layer)) {
            Layer parentLayer = layer.getParent();
            int layerIndex = parentLayer.getChildIndex(layer.getId());
            parentLayer.getChildren().remove(layer);
            // Example: children [A, B, C], moving A at index 0: removal gives [B, C] and insertion
            // at 1 gives [B, A, C]. B, now at the old index, is the layer jumped over, and if it
            // is a vector data collection layer the move repeats until the layer is last.
            parentLayer.getChildren().add(layerIndex + 1, layer);
            Layer l = (Layer) parentLayer.getChildren().get(layerIndex);
            // skip over vector data collection layers
            if (l instanceof VectorDataCollectionLayer)
                moveDown(layer);
        }

    }

    public boolean canMove(Layer layer) {
        Layer parentLayer = layer.getParent();
        int layerIndex = parentLayer.getChildIndex(layer.getId());
        int lastIndex = parentLayer.getChildren().size() - 1;
        return (layerIndex != lastIndex);
    }
}
