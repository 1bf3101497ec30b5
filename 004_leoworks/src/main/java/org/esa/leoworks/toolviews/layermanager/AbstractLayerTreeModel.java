/*
 * Presents the layers under one root layer as a two-level Swing tree: a String root node whose
 * children are a flat list of descendant layers whose class name is allowed and whose name is not
 * "empty". The flat list is rebuilt by a depth-first walk in the constructor, before each getChild
 * and getChildCount call, and on each layer event seen by the root's listener, which then forwards
 * the change to the registered TreeModelListeners. Editing a node's value renames its layer.
 */
package org.esa.leoworks.toolviews.layermanager;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.AbstractLayerListener;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

abstract class AbstractLayerTreeModel implements TreeModel {
    private final Layer allRootLayers; 

    private List<Layer> layerList = new ArrayList<Layer>();
    /**
     * Nodes are matched against this by toString, so any node whose string equals "ROOT" is
     * treated as the root.
     */
    private String rootIdent = ROOT;
    private Boolean allowAll = false;


    /**
     * All registered tree model listeners.
     */
    private final List<TreeModelListener> treeModelListeners;
    private final static String ROOT = "ROOT";

    private List<String> allowableLayerTypes = new ArrayList<String>();

    /**
     * The allowed types are copied only after the first createLayerList call, so that first build
     * finds no layers; the list is filled on the next rebuild.
     */
    AbstractLayerTreeModel(Layer rootLayer, String[] allowableLayerTypes) {
        this.allRootLayers = rootLayer;
        allRootLayers.addListener(new LayerListener());
        createLayerList(null);
        treeModelListeners = new ArrayList<TreeModelListener>();
        if (allowableLayerTypes != null){
        for (int i = 0; i < allowableLayerTypes.length; i++) {
            this.allowableLayerTypes.add(allowableLayerTypes[i]);
        }
        }
    }

    /**
     * A null argument starts over: the list is reset and the walk begins at the root layer. Each
     * layer is added before its children, and the children of a rejected layer are still visited.
     * For a root with children A (holding A1) and B, the candidate order is A, A1, B.
     */
    private void createLayerList(Layer parentLayer) {
        if (parentLayer == null) {
            parentLayer = allRootLayers;
            layerList = new ArrayList<Layer>();

        }
        for (int i = 0; i < parentLayer.getChildren().size(); i++) {
            Layer layer = (Layer) parentLayer.getChildren().get(i);
            addLayer(layer);
            createLayerList(layer);
        }

    }

    public List<String> getAllowableLayerTypes(){
        return allowableLayerTypes;
    }
    /**
     * Matches the exact class name, so a subclass of an allowed type is rejected unless it is
     * listed itself.
     */
    public boolean accept(Layer layer){
        return (allowableLayerTypes.contains(layer.getClass().getName()));
    }
    private void addLayer(Layer layer){
        // The indexOf check keeps a layer from entering the list twice.
        if (allowAll || (!"empty".equals(layer.getName()) && accept(layer))){
            if (layerList.indexOf(layer) == -1) layerList.add(layer);
        }
    }
    private void removeLayer(Layer layer){
        layerList.remove(layer);
    }

    public Object getRoot() {
        return rootIdent;
    }

    /**
     * Only the root has children; the index points into the freshly rebuilt flat list, and any
     * other parent gives null.
     */
    public Object getChild(Object parent, int index) {
        createLayerList(null);
        Layer parentLayer = null;
        if (parent.toString().equals(rootIdent)) {
            return layerList.get(index);
       }

        return null;
    }

    public int getChildCount(Object parent) {
        createLayerList(null);
        Layer parentLayer = null;
        if (parent.toString().equals(rootIdent)) {
            return layerList.size();
        } else {
            return 0;
        }
    }

    /**
     * Every non-root node is a leaf, which keeps the tree flat whatever the layer nesting.
     */
    public boolean isLeaf(Object node) {
        if (node.toString().equals(rootIdent)) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Only String values are applied, and the name is set only when it differs.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        if (newValue instanceof String) {
            Layer layer = (Layer) path.getLastPathComponent();
            String oldName = layer.getName();
            String newName = (String) newValue;
            if (!oldName.equals(newName)) {
                layer.setName(newName);
            }
        }
    }

    /**
     * The parent is not checked; the position comes from the flat list as it was last built.
     */
    public int getIndexOfChild(Object parent, Object child) {
        return layerList.indexOf(child);
    }

    public void addTreeModelListener(TreeModelListener l) {
        treeModelListeners.add(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        treeModelListeners.remove(l);
    }

    protected void fireTreeNodeChanged(Layer layer) {
        TreeModelEvent e = createTreeModelEvent(layer);
        for (int i = 0; i < treeModelListeners.size(); i++) {
            TreeModelListener treeModelListener = treeModelListeners.get(i);
            treeModelListener.treeNodesChanged(e);
        }
    }

    protected void fireTreeStructureChanged(Layer layer) {
        TreeModelEvent e = createTreeModelEvent(layer);
        for (int i = 0; i < treeModelListeners.size(); i++) {
            TreeModelListener treeModelListener = treeModelListeners.get(i);
            treeModelListener.treeStructureChanged(e);
        }
    }


    protected void fireTreeNodesInserted(Layer layer) {
        TreeModelEvent e = createTreeModelEvent(layer);
        for (int i = 0; i < treeModelListeners.size(); i++) {
            TreeModelListener treeModelListener = treeModelListeners.get(i);
            treeModelListener.treeNodesInserted(e);
        }
    }


    protected void fireTreeNodesRemoved(Layer layer) {
        TreeModelEvent e = createTreeModelEvent(layer);
        for (int i = 0; i < treeModelListeners.size(); i++) {
            TreeModelListener treeModelListener = treeModelListeners.get(i);
            treeModelListener.treeNodesRemoved(e);
        }
    }

    /**
     * Every event reports the path [ROOT] with the layer as source and no child indexes, matching
     * the flat shape.
     */
    private TreeModelEvent createTreeModelEvent(Layer layer) {
        return new TreeModelEvent(layer, new Object[]{rootIdent});
    }

    private class LayerListener extends AbstractLayerListener {

        @Override
        public void handleLayerPropertyChanged(Layer layer, PropertyChangeEvent event) {
            createLayerList(null);
            fireTreeNodeChanged(layer);
        }

        @Override
        public void handleLayerDataChanged(Layer layer, Rectangle2D modelRegion) {
            createLayerList(null);
            fireTreeNodeChanged(layer);
        }

        /**
         * The first added layer is made visible and reported as changed, after a structure change
         * on its parent.
         */
        @Override
        public void handleLayersAdded(Layer parentLayer, Layer[] childLayers) {
            createLayerList(null);
            childLayers[0].setVisible(true);
            fireTreeStructureChanged(parentLayer);
            fireTreeNodeChanged(childLayers[0]);

        }

        @Override
        public void handleLayersRemoved(Layer parentLayer, Layer[] childLayers) {
            createLayerList(null);
            fireTreeStructureChanged(parentLayer);
        }

    }
}
