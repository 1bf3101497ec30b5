/*
 * Moves the selected layer into the sibling just before it, when that sibling is a collection
 * layer, making it that group's last child. The command registers itself with the command manager
 * on construction only if none is found under its class name.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import com.bc.ceres.glayer.Layer;

import org.esa.beam.framework.ui.AppContext;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;

/**
 * MoveLayerRightCommand class
 */
class MoveLayerRightCommand extends ExecCommand {

    private final AppContext appContext;

    MoveLayerRightCommand(AppContext appContext) {
        setLargeIcon(UIUtils.loadImageIcon("icons/Right24.gif"));
        this.appContext = appContext;
        if (VisatApp.getApp().getCommandManager().getCommand(this.getClass().getName()) == null)
            VisatApp.getApp().getCommandManager().addCommand(this);
    }

    @Override
    public void updateState(CommandEvent event) {

        if (VisatApp.getApp().getSelectedProductSceneView() == null) {
            setEnabled(false);
            return;
        }
        // A selected scene view is all that enables it; whether a move is possible is decided by
        // canMove when the command runs.
        setEnabled(true);
    }

    @Override
    public void actionPerformed(CommandEvent e) {
        Layer selectedLayer = appContext.getSelectedProductSceneView().getSelectedLayer();
        Layer rootLayer = appContext.getSelectedProductSceneView().getRootLayer();
        if (selectedLayer != null && rootLayer != selectedLayer) {
            moveRight(selectedLayer);
        }
    }

    void moveRight(Layer layer) {
        if (canMove(layer)) {
            Layer parentLayer = layer.getParent();
            Layer targetLayer = null;
            int layerIndex = parentLayer.getChildIndex(layer.getId());
            // Example: parent children [G, L] with G a collection: L at index 1 is removed from
            // the parent and appended to G's children, leaving the parent with [G].
            targetLayer = (Layer) parentLayer.getChildren().get(layerIndex - 1);
            parentLayer.getChildren().remove(layer);
            targetLayer.getChildren().add(layer);
        }

    }

    public boolean canMove(Layer layer) {
        Layer parentLayer;
        Layer targetLayer;
        int layerIndex;
        parentLayer = layer.getParent();
        targetLayer = null;
        layerIndex = parentLayer.getChildIndex(layer.getId());
        // A layer at index 0 has no earlier sibling, and a sibling that is not a collection layer
        // is not used as a target, so both cases return false.
        if (layerIndex > 0) {
            targetLayer = (Layer) parentLayer.getChildren().get(layerIndex - 1);
            if (targetLayer.isCollectionLayer())
                return true;
            else
                return false;
        } else
            return false;
    }
}
