/*
 * Builds a JIDE check-box tree over the flat layer model. Each check box mirrors its layer's
 * visibility, and the row selection mirrors the scene view's selected layer. Ticking a box shows
 * or hides the layer through CheckBoxTreeSelectionListener. Picking a row makes that layer the
 * view's selected layer and selects the view's product in the application. refresh walks the
 * view's whole layer hierarchy and sets each check box from the layer's visible flag. The cell
 * renderer shows the selected layer's name in italics and keeps the tree's row selection in step
 * with it while painting.
 */
package org.esa.leoworks.toolviews.layermanager;

import com.bc.ceres.glayer.CollectionLayer;
import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.ImageLayer;
import com.bc.ceres.swing.TreeCellExtender;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.product.VectorDataLayer;
import org.esa.beam.visat.VisatApp;

public class CopyOfGISLayerManagerTreeForm extends AbstractLayerManagerTreeForm {


    private CheckBoxTree object = null;
    public CopyOfGISLayerManagerTreeForm(AbstractLayerManagerToolView parent, ProductSceneView view, TreeModel model) {
        super(parent, view, model);
    }
    @Override
    public void refresh() {
        initLayerTreeVisibility(getProductSceneView().getRootLayer());
    }
    @Override
    public JComponent createObject() {
        // The object field must be set before refresh runs at the end, since refresh reads its
        // check-box selection model to seed the boxes.
        object = new CheckBoxTree(getModel());

        object.setRootVisible(false);
        object.setShowsRootHandles(true);
        // With dig-in off, a check box affects only its own path and not its descendants.
        object.setDigIn(false);
        object.setEditable(false);
        object.setDragEnabled(true);
        object.setDropMode(DropMode.ON_OR_INSERT);

        // The default renderer's folder and leaf icons are cleared.
        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) object.getActualCellRenderer();


        renderer.setLeafIcon(null);
        renderer.setClosedIcon(null);
        renderer.setOpenIcon(null);


        object.getSelectionModel().addTreeSelectionListener(new LayerSelectionListener());
        object.getCheckBoxTreeSelectionModel().addTreeSelectionListener(new CheckBoxTreeSelectionListener());

        object.setCellRenderer(new TreeCellRenderer());
        TreeCellExtender.equip(object);

        object.addMouseListener(new MouseListener() {

            public void mouseClicked(MouseEvent e) {
                // re-select the lead path so the selection listeners fire again
                TreePath path = object.getSelectionModel().getLeadSelectionPath();

                object.getSelectionModel().setSelectionPath(null);

                object.getSelectionModel().setSelectionPath(path);

            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }
        });
        refresh();
        return object;
    }

    /**
     * Walks depth-first from the given layer and stops at null.
     */
    private void initLayerTreeVisibility(Layer persistentLayer) {
        if (persistentLayer == null) {
            return;
        }
        updateLayerTreeVisibility(persistentLayer);
        for (Layer childLayer : persistentLayer.getChildren()) {
            initLayerTreeVisibility(childLayer);
        }
    }


    /**
     * The check box path is [ROOT, layer], matching the flat model. Only image, feature, vector
     * data and collection layers are synced, and their children are visited as well.
     */
    private void updateLayerTreeVisibility(Layer persistentLayer) {
        CheckBoxTreeSelectionModel checkBoxTreeSelectionModel = object.getCheckBoxTreeSelectionModel();
        Object[] path = new Object[]{"ROOT", persistentLayer};
        if (persistentLayer instanceof ImageLayer ||
                persistentLayer instanceof FeatureDataLayer ||
                persistentLayer instanceof VectorDataLayer ||
                persistentLayer instanceof CollectionLayer) {
            if (path.length > 0) {
                // Adding or removing the path fires CheckBoxTreeSelectionListener, which then sets
                // the visibility the layer already has.
                if (persistentLayer.isVisible()) {
                    checkBoxTreeSelectionModel.addSelectionPath(new TreePath(path));
                } else {
                    checkBoxTreeSelectionModel.removeSelectionPath(new TreePath(path));
                }
                List<Layer> children = persistentLayer.getChildren();
                if (!children.isEmpty()) {
                    for (Layer child : children) {
                        updateLayerTreeVisibility(child);
                    }
                }
            }
        }
    }

    private class CheckBoxTreeSelectionListener implements TreeSelectionListener {

        /**
         * The toggled row's layer becomes visible exactly when its path is now checked in the
         * check-box model.
         */
        public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
            TreePath path = treeSelectionEvent.getPath();
            Layer layer = AbstractLayerManagerTreeForm.getLayer(path);
            final boolean pathSelected = ((TreeSelectionModel) treeSelectionEvent.getSource()).isPathSelected(path);
            layer.setVisible(pathSelected);
        }
    }

    private class LayerSelectionListener implements TreeSelectionListener {

        private Layer selectedLayer;
        
        /**
         * The picked layer becomes the view's selected layer. On deselection the view's layer is
         * kept.
         */
        public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
            TreePath newTP = treeSelectionEvent.getNewLeadSelectionPath();
            CheckBoxTreeSelectionModel checkBoxTreeSelectionModel = object.getCheckBoxTreeSelectionModel();
            if (newTP == null) {
                newTP = treeSelectionEvent.getOldLeadSelectionPath();
            }
            selectedLayer = AbstractLayerManagerTreeForm.getLayer(newTP);
            // When the lead is cleared, for example by the mouse handler's first call, the view's
            // current selected layer replaces the old lead, so that layer is applied again.
            if (treeSelectionEvent.getNewLeadSelectionPath() == null) {
                selectedLayer = getProductSceneView().getSelectedLayer();
            }
            if (selectedLayer == null) {
                return;
            }
            Object[] path = new Object[]{"ROOT", selectedLayer};

            // The check box is re-synced from the layer's visible flag on each pick, so clicking a
            // row never changes the layer's visibility.
            if (selectedLayer.isVisible()) {
                checkBoxTreeSelectionModel.addSelectionPath(new TreePath(path));
            } else {
                checkBoxTreeSelectionModel.removeSelectionPath(new TreePath(path));
            }

            // After the view's layer, the view's selected product is made the application's
            // selected node.
            getProductSceneView().setSelectedLayer(selectedLayer);

            Product product = getProductSceneView().getSelectedProduct();
            VisatApp.getApp().setSelectedProductNode(product);
        }
    }

    private class TreeCellRenderer extends DefaultTreeCellRenderer {

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

            JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            if (value instanceof Layer) {
                final Layer layer = (Layer) value;
                // Painting also drives selection. Each repaint selects the row of the view's
                // selected layer and deselects every other layer row, and any real change fires
                // LayerSelectionListener again.
                if (getProductSceneView().getSelectedLayer() !=null && getProductSceneView().getSelectedLayer().equals(layer)) {
                    label.setText(String.format("<html><i>%s</i></html>", layer.getName()));
                    tree.setSelectionRow(row);
                } else {

                    tree.removeSelectionRow(row);
                    label.setText(layer.getName());
                }
            } else {
                // The root and any other non-layer node are labelled by toString.
                label.setText(value.toString());

            }
            return label;
        }
    }

    @Override
    public JComponent getObject() {
       return object;
    }
}
