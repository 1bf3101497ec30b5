/*
 * Saves the features of the SelectionResults layer as a shapefile in the product's map CRS, then
 * opens that file as a new product. updateState enables the command only when the selected view's
 * root has a SelectionResults child. actionPerformed runs init, which fills currSceneView and
 * currProduct from the first visible internal frame. Only then does it run saveSelectionResults,
 * which reprojects the features into projectedFeatures, asks for a path, writes the file through
 * saveSelectionToShapeFile, removes the old layer and calls ShowNewLayer. The fields carry state
 * between these steps, so the steps must run in that order.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.LayerUtils;
import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.dataio.ProductReader;
import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.util.io.BeamFileFilter;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.LWi18nSupport;
import org.esa.leoworks.toolviews.vector.process.ShapeFileFilter;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureStore;
import org.geotools.data.FileDataStoreFactorySpi;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStoreFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

public class SaveSelectionAction extends ExecCommand {
	ProductSceneView currSceneView = null;
	Product currProduct = null;
	
    /**
     * Filled by saveSelectionResults: selectedFeatures holds the layer's source features, and
     * projectedFeatures holds the reprojected copies that saveSelectionToShapeFile writes.
     */
    FeatureCollection selectedFeatures = null;
	FeatureCollection projectedFeatures = null;
	
	/**
	 * Uses the application's selected view and looks for SelectionResults by name among the direct
	 * children of its root layer.
	 */
	public void updateState(CommandEvent event) {
		if (VisatApp.getApp().getSelectedProductSceneView() == null)
    				this.setEnabled(false);
		else {
			ProductSceneView sceneView = VisatApp.getApp().getSelectedProductSceneView();
			Layer rootLayer = sceneView.getSceneImage().getRootLayer();
			Layer layerSelectionResults = LayerUtils.getChildLayerByName(rootLayer, "SelectionResults");
			if(layerSelectionResults!=null)
				setEnabled(true);
			else
				setEnabled(false);
		}
		System.out.println("UpdateState apelat pentru SaveSelectedFeatures");
	}
	
	public void actionPerformed(CommandEvent e) {
		boolean initOk = init();
		if (initOk) {
			saveSelectionResults();
		}
	}
	
	/**
	 * Resets both fields first, so a failed lookup does not leave the previous run's view or
	 * product behind. Returns false when there is no view or the view has no selected product.
	 */
	private boolean init() {
		boolean result = true;
		currSceneView = null;
		currProduct = null;
		
		currSceneView = getCurrentProductSceneView();
		if (currSceneView != null) {
			currProduct = currSceneView.getSelectedProduct();
			if (currProduct == null)
				result = false;
		} else
			result = false;
		return result;
	}
	
	/**
	 * Takes the first visible frame in the order getAllInternalFrames returns them. Returns null
	 * when there is no visible frame or its content pane is not a ProductSceneView.
	 */
	private ProductSceneView getCurrentProductSceneView() {
		ProductSceneView sceneView = null;
		JInternalFrame[] jif = LDatApp.getApp().getAllInternalFrames();
		JInternalFrame selected = null;
		for (int i = 0; i < jif.length; i++) {
			if (jif[i].isVisible()){
				selected = jif[i];
				break;
			}
		}
		if(selected!=null){
			Object o = selected.getContentPane();
			if (o instanceof ProductSceneView)
				sceneView = (ProductSceneView) o;
			if (sceneView != null)
				System.out.println("Nume CRS: " + sceneView.getProduct().getGeoCoding().getMapCRS().getName());
		}
		return sceneView;
	}
	
	private void saveSelectionResults(){
		try {
    		FeatureDataLayer selectedFeaturesLayer = null; 
    		try{
    			if(currSceneView!=null && currProduct!=null){		    			
    				// SelectionResults is matched case-insensitively among the direct children of
    				// the product's layer, and the first match is cast to FeatureDataLayer. Any
    				// exception here is printed and leaves selectedFeaturesLayer null, so nothing
    				// is saved.
    				Layer currProductRoot = currSceneView.getSceneImage().getParentProductLayer(currProduct, false);
    				int childCount = currProductRoot.getChildren().size();
    				int selLayerIndex = -1;
    				
    				for (int i = 0; i < childCount; i++) {
			    	    String name = currProductRoot.getChildren().get(i).getName();
			    	    System.out.println("Layer name: " + name);
			    	    if (name.equalsIgnoreCase("SelectionResults")) {
			    	      selLayerIndex = i;
			    	      break;
			    	    }
			    	 }
    				if (selLayerIndex > -1) {
    					selectedFeaturesLayer = (FeatureDataLayer) currProductRoot.getChildren().get(selLayerIndex);  
			    	} 			    			    	 
			    }
    		 } catch (Exception ex) { ex.printStackTrace(); }
		    	if(selectedFeaturesLayer!=null){
		    		selectedFeatures = selectedFeaturesLayer.getMapLayer().getFeatureSource().getFeatures();
		    		SimpleFeatureType schema = (SimpleFeatureType) selectedFeatures.getSchema();	    		
		    		CoordinateReferenceSystem reProjectedCRS = schema.getCoordinateReferenceSystem(); // current CRS of the view
		    		CoordinateReferenceSystem originalCRS = currProduct.getGeoCoding().getMapCRS(); // desired CRS for the results: CRS of the product
		    		boolean lenient = true;
		    		// With lenient set to true, CRS.findMathTransform returns a transform even
		    		// when datum-shift information is missing, instead of throwing.
		    		MathTransform transform = CRS.findMathTransform(reProjectedCRS, originalCRS, lenient);
		    		
		    		// The retyped schema keeps the attribute layout but declares the product's
		    		// CRS, so the written file carries the target CRS.
		    		SimpleFeatureType newSchema = SimpleFeatureTypeBuilder.retype(schema, originalCRS);
		    		SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder( newSchema );
		    		projectedFeatures = FeatureCollections.newCollection();
		    		FeatureIterator<SimpleFeature> iterator = selectedFeatures.features();
		    		try {
		    		while( iterator.hasNext() ){
		    		    SimpleFeature feature = iterator.next();
		    		    // Each copy keeps the source feature's ID and attributes. Its geometry is
		    		    // then replaced by the transformed one, because the copied attributes
		    		    // still hold the untransformed geometry.
		    		    SimpleFeature copy  = featureBuilder.buildFeature( feature.getID() );
		    		    copy.setAttributes( feature.getAttributes() );
		    		    
		    		    Geometry geometry = (Geometry) feature.getDefaultGeometry();
		    		    Geometry geometry2 = JTS.transform( geometry, transform );
		    		    copy.setDefaultGeometry( geometry2 );
		    		    
		    		    projectedFeatures.add( copy );
		    		}
		    		} finally { iterator.close(); }
				    
			    	JFileChooser chooser = null; 
			    	File choice = null; 
			    	chooser = new JFileChooser();
			    	chooser.addChoosableFileFilter(new ShapeFileFilter());
			    	chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			    	chooser.setDialogTitle(LWi18nSupport.i18n_str("save.query.results.as.shapefile"));
			    	// When the product has a file, the dialog opens in the folder that holds it.
			    	if (currProduct.getFileLocation() != null) chooser.setCurrentDirectory(new File(currProduct.getFileLocation().getParent()));
			    	chooser.setApproveButtonText("OK");
			    	
			    	// Cancelling the dialog keeps the SelectionResults layer, and the reprojected
			    	// features go unused.
			    	int v = chooser.showSaveDialog(null);
			    	if (v == JFileChooser.APPROVE_OPTION)
			    	{ 
			    		String fileName = chooser.getSelectedFile().getName(); String filePath = chooser.getSelectedFile().getPath(); int dotPos = fileName.lastIndexOf(".");
				    	// A name with no dot gets the extension, so "roads" becomes
				    	// ".../roads.shp". A name such as "roads.txt" keeps its path unchanged.
				    	if(dotPos == -1) filePath = filePath + ".shp";
				    	System.out.println("File to save: "+ filePath + " " + fileName);	
				    	saveSelectionToShapeFile(filePath);
				    	// filePath => the path to the shp file to be loaded in the product tree
				    	Layer rootLayer = currSceneView.getSceneImage().getRootLayer();
			    		// The layer is found again by name from the root and removed before the
			    		// saved file is opened. This way the in-memory selection layer is not
			    		// shown next to the loaded one.
			    		Layer layerProd = currSceneView.getSceneImage().getLayerByName(rootLayer, "SelectionResults");
				    	System.out.println("Stop edit layer remove " + layerProd.getName());
			            currSceneView.getSceneImage().remove(layerProd);
			            layerProd.dispose();
				    	ShowNewLayer(filePath);				    
			    	}
		    	}
    	} catch (Exception e) { e.printStackTrace(); }
	}
	
	private class ShpFileFilter extends FileFilter {

		public boolean accept(File f) {
            return f.isDirectory() || f.getName().toLowerCase().endsWith(".shp");
        }
		
		public String getDescription() {
            return ".shp files";
        }
	}
	
	/**
	 * Order matters: the schema must exist before its CRS is forced and before the feature source
	 * is fetched. Each step prints its own IOException; a failed schema creation or write is also rethrown.
	 */
	private void saveSelectionToShapeFile(String fileName){
		File layerDiskFile = new File(fileName);
		ShapefileDataStore dataStore;
        Map<String, Serializable> params = new HashMap();
	    
        // The shapefile factory takes the target location as a URL under the "url" key.
        try { params.put("url", layerDiskFile.toURI().toURL()); } catch (MalformedURLException e2) { e2.printStackTrace(); }
        
        FileDataStoreFactorySpi layerShpFactory = new IndexedShapefileDataStoreFactory(); 
        dataStore = null; 
        // createNewDataStore prepares a store for the given URL; the schema is set on it in the
        // next step.
        try { dataStore = (ShapefileDataStore) layerShpFactory.createNewDataStore(params); } catch (IOException e2) { e2.printStackTrace(); }
        try { dataStore.createSchema((SimpleFeatureType) projectedFeatures.getSchema()); } catch (IOException e2) { e2.printStackTrace(); dataStore.dispose(); throw new IllegalStateException(e2); }
	    // Forcing the CRS makes the written projection match the retyped schema's CRS, which is
	    // the product's map CRS.
	    try { dataStore.forceSchemaCRS(projectedFeatures.getSchema().getCoordinateReferenceSystem()); } catch (IOException e2) { e2.printStackTrace(); }
	
	    FeatureStore featureStore = null ; 
	    try { featureStore = (FeatureStore) dataStore.getFeatureSource(); } catch (IOException e2) { e2.printStackTrace(); }
	    		    
	    // All features are added in one transaction. On an IOException the transaction is rolled
	    // back and the error rethrown. In every case it is then closed and the store disposed.
	    Transaction layerSaveTransaction = new DefaultTransaction();
	    try {
	    	featureStore.setTransaction(layerSaveTransaction);
	    	featureStore.addFeatures(projectedFeatures);
			layerSaveTransaction.commit();
	    } catch (IOException e2) { 
	    	  e2.printStackTrace(); 
	    	  try { layerSaveTransaction.rollback();
	    	  } catch (IOException doubleEeek) { }
	    	  throw new IllegalStateException(e2);
	    } finally {try {layerSaveTransaction.close();} catch (IOException e2) {e2.printStackTrace();} dataStore.dispose();}		   
	}
	
	/**
	 * Hands the loaded product from the first queued task to the second. Both accessors are
	 * synchronized because the value is written and read inside Runnables.
	 */
	private Product productTemp = null;
	private synchronized void setProductTemp(Product p) {
		productTemp = p;
	}
	private synchronized Product getProductTemp() {
		return productTemp;
	}
	/**
	 * Both tasks are queued with invokeLater, which runs them on the event thread in queue order,
	 * so the second task reads whatever the first one stored. If loading failed, that value is
	 * null and the second task returns at once.
	 */
	private void ShowNewLayer(final String filePath) {
		System.out.println("Display saved layer !!!!!! ");	
		try {
				SwingUtilities.invokeLater(new Runnable() {
				    public void run() { 							    		
 	    				final File layerDiskFile = new File(filePath);
 	    				Product existing = LDatApp.getApp().getOpenProduct(layerDiskFile);
 	    				// A product already open from the same file is only reported; it is still
 	    				// read and added again.
 	    				if (existing != null)System.out.println("ATENTIE!!! Produsul este deja deschis");
 	    				FileFilter shpFilter = new ShpFileFilter(); 	
 	    				// ShpFileFilter is not a BeamFileFilter, so getReader picks the reader
 	    				// from the file itself.
 	    				ProductReader reader = getReader(layerDiskFile, shpFilter);
				    	Product opened = loadProduct(reader, layerDiskFile);
				    	if (opened != null) LDatApp.getApp().getProductManager().addProduct(opened);
				    	setProductTemp(opened);
 	    		}
 	    	});
	    	
	    } catch (Exception e1) {e1.printStackTrace();}
			       
		       
		SwingUtilities.invokeLater(new Runnable() {
				    public void run() {
				    		 try { 
						    	if (getProductTemp() == null) return;
						    	currSceneView.getSceneImage().setSelectedProduct(getProductTemp()); 
						    	// Selects the new product's first vector data node, then runs the
						    	// showImageView command to open a view on it.
						    	VisatApp.getApp().setSelectedProductNode( getProductTemp().getProductSource().getFeatureDataGroup().get(0));				    																																			
		    		    	ExecCommand command  = VisatApp.getApp().getCommandManager().getExecCommand("showImageView");
		    				command.execute();		    				
				    	} catch(Exception ex) { ex.printStackTrace(); } 	
				    }
		});	
	}
	
	 private ProductReader getReader(final File selectedFile,
	                                     final FileFilter selectedFileFilter) {
            // Only a BeamFileFilter names a format directly; any other filter falls back to
            // detecting the reader from the file.
            if (selectedFileFilter instanceof BeamFileFilter) {
                BeamFileFilter beamFileFilter = (BeamFileFilter) selectedFileFilter;
                return ProductIO.getProductReader(beamFileFilter.getFormatName());
            }
            return ProductIO.getProductReaderForFile(selectedFile);
       }
	    
	 private Product loadProduct(ProductReader reader, File selectedFile) {
           Product product = null;
           try {
              // A failed read, or a null reader whose call throws inside the try, prints the
              // message and returns null.
              product = reader.readProductNodes(selectedFile, null);
           } catch (Exception e) {System.out.println(e.getMessage()); }
           return product;
       }
}
