/*
 * Base for the component that presents a scene view's layers through a tree model. It holds the
 * owning tool view, the scene view and the model, and subclasses build the Swing component in
 * createObject and return it from getObject.
 */
package org.esa.leoworks.toolviews.layermanager;

import com.bc.ceres.glayer.Layer;

import javax.swing.JComponent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.esa.beam.framework.ui.product.ProductSceneView;

public abstract class AbstractLayerManagerTreeForm extends JComponent {

    private ProductSceneView view;
    private TreeModel model = null;
    private AbstractLayerManagerToolView parent;

    public AbstractLayerManagerTreeForm(AbstractLayerManagerToolView parent, ProductSceneView view, TreeModel model) {
        this.model = model;
        this.view = view;
        this.parent = parent;
    }

    public AbstractLayerManagerToolView getToolViewParent(){
        return parent;
    }
    
    public void refresh(Object e){
        refresh();
    }
    
    /**
     * Does nothing here and is meant to be overridden; refresh(Object) ignores its argument and
     * calls this.
     */
    public void refresh(){

    }

    public TreeModel getModel(){
        return model;
    }
    public Layer getSelectedLayer(){
        return view.getSelectedLayer();
    }
    public ProductSceneView getProductSceneView(){
        return view;
    }

    public abstract JComponent createObject();


    /**
     * A null path gives null; otherwise the last path element is cast to Layer.
     */
    public static Layer getLayer(TreePath path) {
        if (path == null) {
            return null;
        }
        return (Layer) path.getLastPathComponent();
    }
    public abstract JComponent getObject();

}
