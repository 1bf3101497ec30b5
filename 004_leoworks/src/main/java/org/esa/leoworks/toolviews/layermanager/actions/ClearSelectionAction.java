/*
 * Command that clears feature selection results. updateState enables it only when the selected
 * scene view's root-based lookup finds a layer named "SelectionResults". actionPerformed locates a
 * scene view and its selected product, then removes that product's child layer with that name. It
 * then resets the feature table tool view and asks the application to update its state. init and
 * clearQueryResults share the currSceneView and currProduct fields, so init must run before each
 * clear.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import com.bc.ceres.glayer.Layer;

import javax.swing.JInternalFrame;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.featuretable.FeatureTableToolView;

/**
 * The action removes the "SelectionResults" layer of the selected product from the
 * currently visible {@link org.esa.beam.framework.ui.product.ProductSceneView}.
 */
public class ClearSelectionAction extends ExecCommand {

    /**
     * Set by init on every action and read by clearQueryResults. Both are reset to null first, so
     * a view or product from an earlier run is not reused.
     */
    ProductSceneView currSceneView = null;
    Product currProduct = null;

    public void updateState(CommandEvent event) {
        if (VisatApp.getApp().getSelectedProductSceneView() == null) {
            setEnabled(false);
            return;
        }
        ProductSceneView sceneView = VisatApp.getApp().getSelectedProductSceneView();
        Layer rootLayer = sceneView.getSceneImage().getRootLayer();

        // Enablement depends only on this lookup from the root layer. A null result, meaning no
        // layer with that name was found, disables the command.
        Layer layerSelectionResults = sceneView.getSceneImage()
                .getLayerByName(rootLayer,
                                "SelectionResults");
        if (layerSelectionResults != null) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    @Override
    public void actionPerformed(CommandEvent e) {

        // Nothing is removed unless init found both a scene view and a selected product.
        boolean initOk = init();

        if (initOk == true) {
            clearQueryResults();
        }
    }

    /**
     * Initiate required objects necessary to clean query results
     *
     * @return boolean
     */
    private boolean init() {
        // The result is false when no scene view is found, or when the view has no selected
        // product. In the second case currSceneView is set but currProduct stays null.
        boolean result = true;

        currSceneView = null;
        currProduct = null;
        currSceneView = getCurrentProductSceneView();

        if (currSceneView != null) {
            currProduct = currSceneView.getSelectedProduct();
            if (currProduct == null) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Remove query results from current editing {@link Product}
     */
    private void clearQueryResults() {
        try {
            if ((currSceneView != null) && (currProduct != null)) {

                // Only the direct children of the selected product's parent layer are searched.
                // The first child whose name equals "SelectionResults" ignoring case, for example
                // "selectionresults", is the one removed.
                Layer currProductRoot = currSceneView.getSceneImage().getParentProductLayer(currProduct,
                                                                                            false);

                int childCount = currProductRoot.getChildren().size();
                int selLayerIndex = -1;
                Layer selectedLayer = null;
                for (int i = 0; i < childCount; i++) {
                    String name = ((Layer) currProductRoot.getChildren().get(i)).getName();
                    System.out.println("Layer name: " + name);
                    if (name.equalsIgnoreCase("SelectionResults")) {
                        selLayerIndex = i;
                        selectedLayer = (Layer) currProductRoot.getChildren().get(i);
                        break;
                    }
                }
                // An index of -1 means no child matched, and the scene image is left unchanged.
                if (selLayerIndex > -1) {
                    currSceneView.getSceneImage().remove(selectedLayer);
                }
            }
            // The feature table and the application state are refreshed even when no layer was
            // removed. Any exception raised here or above is printed and not rethrown.
            synchronizeToolView();
            LDatApp.getApp().updateState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronize the feature table {@link org.esa.beam.framework.ui.application.ToolView}
     * after the selection results have been cleared.
     */
    private void synchronizeToolView() {
        FeatureTableToolView toolView =
                (FeatureTableToolView) VisatApp.getApp().getApplicationPage().getToolView(FeatureTableToolView.ID);
        toolView.clearSelectionResults();

    }

    private void toggleSelectionIcons(boolean val) {
        try {
            VisatApp.getApp().getCommandManager().getCommand("layerClearSelectedFeatures").setEnabled(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            VisatApp.getApp().getCommandManager().getCommand("layerSaveSelectedFeatures").setEnabled(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the first visible internal frame in the order LDatApp returns them. Its content pane
     * is returned only if it is a ProductSceneView; if no frame is visible, or the pane is
     * something else, the result is null.
     */
    private ProductSceneView getCurrentProductSceneView() {
        ProductSceneView sceneView = null;
        JInternalFrame[] jif = LDatApp.getApp().getAllInternalFrames();

        JInternalFrame selected = null;
        for (int i = 0; i < jif.length; i++) {

            if (jif[i].isVisible()) {
                selected = jif[i];
                break;
            }
        }

        if (selected != null) {
            Object o = selected.getContentPane();
            if (o instanceof ProductSceneView) {
                sceneView = (ProductSceneView) o;
                // The geo-coding check only guards the printed CRS name and does not affect the
                // view that is returned.
                if (sceneView.getProduct().getGeoCoding() != null) {
                    System.out.println("Nume CRS: " + sceneView.getProduct().getGeoCoding().getMapCRS().getName());
                }
            }
        }
        return sceneView;
    }
}
