/*
 * View action that deletes the selected features of an editable vector layer. updateState enables
 * it only when the selected scene view's selected layer is a feature data or vector data layer for
 * which LDatApp finds a VectorEditInfo, and the selection context is not empty. actionPerformed
 * deletes the selection through the view's selection context and then moves the view's layer
 * selection to the source operation layer.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.swing.selection.SelectionManager;

import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.product.VectorDataLayer;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.actions.view.ViewAction;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.VectorEditInfo;

public class DeleteFeatureAction extends ViewAction {

    /**
     * Executable only with a non-empty selection that the selection context also reports as
     * deletable.
     */
    public boolean isExecutable() {
        return !getSelection().isEmpty() && getSelectionContext().canDeleteSelection();
    }

    public void updateState() {
        boolean isEnabled = true;
        if (VisatApp.getApp().getSelectedProductSceneView() == null) {
            setEnabled(false);
            return;
        }
        // Check for Edit Info
        Layer layer = VisatApp.getApp().getSelectedProductSceneView().getSelectedLayer();
        // Each branch that can enable the action needs a VectorEditInfo for the view and product.
        // A feature layer uses the view's selected product, and any layer of another type disables
        // the action.
        if (layer instanceof FeatureDataLayer) {
            VectorEditInfo vEI = LDatApp.findVectorEditInfo(VisatApp.getApp().getSelectedProductSceneView(),
                                                            VisatApp.getApp()
                                                                    .getSelectedProductSceneView()
                                                                    .getSelectedProduct());
            if (vEI != null) {
                isEnabled = true;

            } else {
                isEnabled = false;
            }
        } else if (layer instanceof VectorDataLayer) {
            // A vector data layer's source node must belong to the application's selected product.
            // A layer from another product returns at once with the action disabled.
            Product selectedProduct = VisatApp.getApp().getSelectedProduct();
            ProductNode productNode = (ProductNode) layer.getSourceObject();
            Product p = productNode.getProduct();
            if (p != selectedProduct) {
                setEnabled(false);
                return;
            }
            VectorEditInfo vEI = LDatApp.findVectorEditInfo(VisatApp.getApp().getSelectedProductSceneView(),
                                                            productNode.getProduct());
            if (vEI != null) {
                isEnabled = true;
            } else {
                isEnabled = false;
            }
        } else {
            isEnabled = false;
        }
        // Even with edit info found, the action stays disabled until something is selected.
        if (isEnabled) {
            setEnabled(!getSelectionContext().getSelection().isEmpty());
        } else {
            setEnabled(false);
        }

    }

    public void actionPerformed(final CommandEvent event) {
        final ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
        if (view != null) {
            final SelectionManager selectionManager = getSelectionManager();
            // The selection manager's context is set to this action's context before the deletion,
            // so both refer to the context being changed.
            selectionManager.setSelectionContext(getSelectionContext());
            view.getSelectionContext().deleteSelection();
            // After deletion the scene's source operation layer becomes the selected layer.
            view.setSelectedLayer(view.getSceneImage().getSourceOperationLayer());
        }
    }

}
