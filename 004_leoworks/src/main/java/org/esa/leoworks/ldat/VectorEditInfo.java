package org.esa.leoworks.ldat;

import com.bc.ceres.glayer.Layer;

import java.io.IOException;

import javax.swing.JInternalFrame;

import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.geotools.map.MapLayer;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Stores the state of a vector editing session.
 */
public class VectorEditInfo {
    //Stores information about the scene view in question
    private ProductSceneView currSceneView = null;

    //Stores information about the edited product
    private Product currProduct = null;

    //Stores the product's schema
    private SimpleFeatureType vectorProductFeatureType = null;

    //The layer information for the edited layer before any editing took place.
    private MapLayer originalLayer = null;

    //The product layer before any editing took place.
    private Layer originalProductLayer = null;

    //Stores if the product has been edited or not.
    private boolean productIsEdited = false;

    //true if AttributeTypes are changed, false if the schema is not changed.
    private boolean schemaChanged = false;

    //the feature count of the layer
    private int featureCount = -1;
    
    //the original file path
	private String filePath=null;

    //The current layer which is being edited.
    private Layer currLayer = null;
    
    /**
     * Starts editing the given vector layer.
     *
     * @param editSceneView The scene view for the vector to be edited.
     * @param editProduct The product which has been edited.
     * @param editLayer The layer which will be edited.
     * @param productLayer The information about the original layer for the product.
     * @param productFeatureType The schema for the product.
     */
    public void StartEdit(ProductSceneView editSceneView, Product editProduct, MapLayer editLayer, Layer productLayer, SimpleFeatureType productFeatureType) {
        currSceneView = editSceneView;
        currProduct = editProduct;
        // The product is flagged as edited as soon as editing starts.
        currProduct.setProductEdited(true);

        //Prevent the view from being closed
        JInternalFrame frame = VisatApp.getApp().findInternalFrame(editSceneView.getRaster());
        // The scene view must be shown in an internal frame, otherwise frame is null here. Closing
        // it is blocked until the close operation is reset elsewhere.
        frame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

        originalLayer = editLayer;
        originalProductLayer = productLayer;
        vectorProductFeatureType = productFeatureType;

        productIsEdited = true;
        try {
			// Counts features of the first feature data entry, so the product needs at least one
			// and a file location. On IOException the count is -1 and the path null.
			this.featureCount = ((FeatureData)currProduct.getFeatureDataGroup().get(0)).getLayerDataStore().getFeatureSource().getFeatures().size();
			this.filePath = currProduct.getFileLocation().getPath();
		} catch (IOException e) {
			this.featureCount = -1;
			this.filePath=null;
			e.printStackTrace();
		}
    }

    /**
     * Clears the view, product and schema only. The original layers, feature count, file path,
     * frame close operation and the product's edited flag are left unchanged.
     */
    public void StopEdit(){
        currSceneView = null;
        currProduct = null;
        vectorProductFeatureType = null;

        productIsEdited = false;
    }

    /**
     * Returns the current scene view.
     *
     * @return The current scene view.
     */
    public ProductSceneView getEditingSceneView() {
        return currSceneView;
    }

    /**
     * Returns the edited product.
     *
     * @return The edited product.
     */
    public Product getEditedProduct() {
        return currProduct;
    }

    /**
     * Returns the schema of the edited product.
     * May or may not have been changed.
     *
     * @return The schema.
     */
    public SimpleFeatureType getVectorProductFeatureType() {
        return vectorProductFeatureType;
    }

    /**
     * Returns the original layer for the product.
     *
     * @return The layer.
     */
    public MapLayer getOriginalLayer() {
        return originalLayer;
    }

    /**
     * Returns the original product layer.
     *
     * @return The product layer.
     */
    public Layer getOriginalProductLayer() {
        return originalProductLayer;
    }

    /**
     * Returns the information if the product has been edited
     * or not.
     *
     * @return true if edited, false otherwise.
     */
    public boolean isProductEdited() {
        return productIsEdited;
    }
    
	/**
	 * set the new schema
	 * 
	 * @param vectorProductNewFeatureType
	 */
    public void changeSchema(SimpleFeatureType vectorProductNewFeatureType) {
    	//TODO: check if the old schema is different from the new one
		this.schemaChanged = true;
		this.vectorProductFeatureType  = vectorProductNewFeatureType;
	}

    /**
     * check if the schema is changed 
     * 
     * @return true if the AttributeTypes are changed. 
     */
    public boolean isSchemaChanged() {
        return schemaChanged;
    }


	/**
	 * -1 if editing never started or the features could not be read.
	 */
	public int getFeatureCount() {
		return featureCount;
	}
	
	/**
	 * null if editing never started or reading the features failed.
	 */
	public String getFilePath() {
		return filePath;
	}
}
