/*
 * Moves the selected layer one place up among its siblings, toward the start of its parent's child
 * list, and skips past vector data collection layers. Afterwards it restores the selection. It
 * registers itself with the command manager when constructed, unless a command under its class
 * name already exists.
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

public class MoveLayerUpCommand extends ExecCommand {

    private final AppContext appContext;

    public MoveLayerUpCommand(AppContext appContext) {
        setLargeIcon(UIUtils.loadImageIcon("icons/Up24.gif"));
        this.appContext = appContext;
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
            moveUp(selectedLayer);
        }
        // The root layer is never moved, and reselection is queued for a later event so it runs
        // after the remove and re-add in moveUp.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                MoveLayerUpCommand.this.appContext.getSelectedProductSceneView().setSelectedLayer(selectedLayer);
            }
        });
    }

    void moveUp(Layer layer) {
        if (canMove(layer)) {
            Layer parentLayer = layer.getParent();
            int layerIndex = layer.getParent().getChildIndex(layer.getId());
            parentLayer.getChildren().remove(layer);
            // Example: children [A, B, C], moving C at index 2: removal gives [A, B] and insertion
            // at 1 gives [A, C, B]. B, now at the old index, is the layer jumped over, and if it
            // is a vector data collection layer the move repeats until the layer reaches index 0.
            parentLayer.getChildren().add(layerIndex - 1, layer);
            Layer l = (Layer) parentLayer.getChildren().get(layerIndex);
            System.out.println("Current Layer:" + l);
            // skip over vector data collection layers
            if (l instanceof VectorDataCollectionLayer)
                moveUp(layer);

        }
    }

    public boolean canMove(Layer layer) {
        Layer parentLayer;
        int layerIndex;
        parentLayer = layer.getParent();
        // A layer without a parent, such as the root, cannot move; otherwise any index above 0
        // can.
        if (parentLayer == null)
            return false;
        layerIndex = parentLayer.getChildIndex(layer.getId());
        return (layerIndex > 0);
    }

}
