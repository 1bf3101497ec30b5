/*
 * Opens a view for the selected product node: a raster goes down the inherited raster path, and
 * any other node is first shown by display and then, if it is FeatureData, added as a feature
 * layer to the visible scene view. display runs on the calling thread, so a scene view exists
 * before the deferred feature step looks for one. openProductSceneView(FeatureData) does its work
 * on a progress-monitored background worker. That worker finds the scene view, gives the product a
 * geo-coding when needed, builds a clip geometry and adds a FeatureDataLayerType layer on the
 * event thread.
 */
package org.esa.leoworks.ldat.actions;

import com.bc.ceres.binding.PropertyContainer;
import com.bc.ceres.core.NullProgressMonitor;
import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.LayerType;
import com.bc.ceres.glayer.LayerTypeRegistry;
import com.bc.ceres.swing.progress.ProgressMonitorSwingWorker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.FeatureDataLayerType;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.product.ProductSceneImage;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.util.Debug;
import org.esa.beam.util.FeatureCollectionClipper;
import org.esa.beam.visat.VisatApp;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.gui.swing.crschooser.JCRSChooser;
import org.geotools.map.MapLayer;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.TransformException;

/**
 * The raster overload of openProductSceneView and openInternalFrame come from the framework action
 * this class extends; only the FeatureData overload is defined here.
 */
public class ShowImageViewAction extends org.esa.beam.visat.actions.ShowImageViewAction {

    @Override
    public void actionPerformed(CommandEvent event) {
    	final VisatApp visatApp = VisatApp.getApp();
        final ProductNode node = visatApp.getSelectedProductNode();
        // Rasters skip display and the feature worker and use the framework's image creation
        // directly.
        if (node instanceof RasterDataNode) {
            final RasterDataNode raster = (RasterDataNode) node;
            openProductSceneView(raster);
        } else {
            try{
            	boolean alreadyOpen = false;
            	ProductSceneView psv = VisatApp.getApp().getSelectedProductSceneView();
            	if(psv!=null){
            		//TO DO: check if node is already in scene
            		
            	}
            	if(!alreadyOpen){
            		// Either finds a visible scene view and returns, or builds and opens a new one
            		// from this node before the feature step runs.
            		display(node);
                	
                	// The feature step is queued on the event thread after the current events, so
                	// the frame opened by display is in place when the worker searches the
                	// internal frames.
                	SwingUtilities.invokeLater(new Runnable() {
                    	@Override
    					public void run() {    						
    						if (node instanceof FeatureData) {
    							    							
    							ShowImageViewAction.this.openProductSceneView((FeatureData) node);
    							// Selects the feature node again once its worker has been
    							// submitted.
    							VisatApp.getApp().setSelectedProductNode(node);	
    						} 							
    						
    					}
    				});
            	}else{
            		VisatApp.getApp().showErrorDialog("This product is already opened in curent scene view");
            	}
            	
            }catch (Exception e) {
				// Failures thrown by display, such as during scene image creation, are reported
				// with the node name and the exception message.
				visatApp.showErrorDialog("Opening '" + node.getName() + "' failed: " + e.getMessage());
				
				e.printStackTrace();
			}
            
        }
    }

    @Override
    public void updateState(CommandEvent event) {
        Product product = VisatApp.getApp().getSelectedProduct();
        // Enabled only when a product is selected and its type is not "shapefile", compared
        // without regard to case.
        boolean enabled = product != null && !(product.getProductType().equalsIgnoreCase("shapefile"));
        setEnabled(enabled);
    }
    
    /**
     * Asks GeoTools' DataStoreFinder for a store using the file's URL under the "url" key. The
     * result is null on a URL or I/O failure, and also when no registered store accepts the file.
     */
    private DataStore getDataStore(File file) {
        DataStore dataStore = null;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("url", file.toURI().toURL());

            dataStore = DataStoreFinder.getDataStore(params);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return dataStore;
    }
    
    /**
     * Sets the wait cursor and a status message, then returns at once after submitting the worker
     * to the application's executor. done() restores the cursor and clears the status on every
     * outcome.
     */
    public void openProductSceneView(final FeatureData featureNode) {
    	System.out.println("FeatureData opening....");
    	
        final VisatApp visatApp = VisatApp.getApp();
        UIUtils.setRootFrameWaitCursor(visatApp.getMainFrame());
        visatApp.setStatusBarMessage("Creating FeatureData view...");

        final SwingWorker worker = new ProgressMonitorSwingWorker<ProductSceneImage, Object>(visatApp.getMainFrame(), 
        		visatApp.getAppName() + "Creating image for '" + featureNode.getName() + "'") {
        	@Override
            protected ProductSceneImage doInBackground(ProgressMonitor progressMonitor) throws Exception {
                try {
                	System.out.println("Creating image - doInBackground begin");
                	// task begins
                	progressMonitor.beginTask("FeatureData", 4);
                	
                	// search for an already opened scene view
                	ProductSceneView psv = null;
                	// Only the first visible frame, in the order the application returns them, is
                	// considered. If its content is not a ProductSceneView, no view is used, even
                	// when a later frame holds one.
                	JInternalFrame[] frames =  VisatApp.getApp().getAllInternalFrames();
                    JInternalFrame jif=null;
                    System.out.println("Searching for available frames...");
                    progressMonitor.setSubTaskName("Searching for available frames...");
                    
                    for(int i=0;i<frames.length;i++){
                            if(frames[i].isVisible()){
                                    jif = frames[i];
                                    System.out.println("IF:"+jif.getTitle());
                                    break;
                            }
                    }
                    if(jif!=null){
            			Object contentPane = jif.getContentPane();
            			
                            if (contentPane instanceof ProductSceneView) {
                            	psv =  (ProductSceneView) contentPane;
                            }
                    }
                    
                    if(psv==null){                    	
                    	progressMonitor.done();
                    	
                    	// The worker runs off the event thread, so the dialog is queued with
                    	// invokeLater rather than shown here.
                    	SwingUtilities.invokeLater(new Runnable() {
                    		@Override
                    		public void run() {
                    			VisatApp.getApp().showErrorDialog("Please open a raster band first!");
                    		}
                    	});
                    	
                    	return null;
                    }
                    
                    //compute product envelope                                       
                    System.out.println("Calculating envelope....");                    	
                	progressMonitor.setSubTaskName("Calculating envelope....");
                	
                	// Geo-coding and bounds come from the product of the found view, not from the
                	// application's selected product.
                	Product selectedProduct = psv.getProduct();
                	
            		// Runs only when the feature schema reports no CRS. A geo-coding is then built
            		// from the feature bounds for a selected product that has none.
            		if(featureNode.getLayerDataStore().getFeatureSource().getSchema().getCoordinateReferenceSystem()==null){
            			MapLayer mapLayerDatastore = featureNode.getLayerDataStore();
            			
            			// The image spans the full scene raster from pixel (0,0), for example 1000
            			// x 800 for a 1000 x 800 scene.
            			Rectangle imageBounds = new Rectangle(selectedProduct.getSceneRasterWidth(),selectedProduct.getSceneRasterHeight()); 
            			
            			System.out.println("Retrieving CRS....");
            			
            			CoordinateReferenceSystem crs = mapLayerDatastore.getFeatureSource().getSchema().getCoordinateReferenceSystem();
                    	if(crs==null){                    		
                    		// The single-element arrays carry the dialog and its result out of the
                    		// Runnable. invokeAndWait blocks the worker until the modal CRS
                    		// chooser closes on the event thread.
                    		final JCRSChooser[] chooserHolder = new JCRSChooser[1];
                    		final JCRSChooser.ACTION[] resultHolder = new JCRSChooser.ACTION[1];
                    		SwingUtilities.invokeAndWait(new Runnable() {
                    			@Override
                    			public void run() {
                    				chooserHolder[0] = new JCRSChooser(null, true);
                    				resultHolder[0] = chooserHolder[0].showDialog();
                    			}
                    		});
                    		JCRSChooser crsChooser = chooserHolder[0];
                    		Object dataStore = null;
                			File file = featureNode.getFileSource();
                			
                			// The store is opened from the node's file and later cast to
                			// ShapefileDataStore, so this path expects the feature file to be a
                			// shapefile.
                			dataStore = getDataStore(file);
                    		JCRSChooser.ACTION src_result = resultHolder[0];
                    		
                    		if(src_result==JCRSChooser.ACTION.APPROVE){
                    			crs = crsChooser.getCRS();
                    			
                    			try {
                    				// Looks up an identifier for the chosen CRS with a full scan
                    				// and decodes it with longitude first. If either call throws a
                    				// FactoryException, crs keeps the chooser's value.
                    				String codigo = CRS.lookupIdentifier(crs, true);
									crs = CRS.decode(codigo, true);
								} catch (FactoryException e) {
									
									e.printStackTrace();
								}
                    			
                    			((ShapefileDataStore)dataStore).forceSchemaCRS(crs);
                    			
                    			// After the schema CRS is forced, the node's features are reloaded
                    			// from the first type name in the store.
                    			featureNode.setFeatureCollection(((DataStore)dataStore).getFeatureSource(((DataStore)dataStore).getTypeNames()[0]).getFeatures());
                    			
                    		}else{
                    			// On cancel the scene product's map CRS is used instead; a product
                    			// without geo-coding gets no layer.
                    			if (psv.getProduct().getGeoCoding() == null) {
                    				progressMonitor.done();
                    				return null;
                    			}
                    			crs = psv.getProduct().getGeoCoding().getMapCRS();
                    			((ShapefileDataStore)dataStore).forceSchemaCRS(crs);
                    			
                    			featureNode.setFeatureCollection(((DataStore)dataStore).getFeatureSource(((DataStore)dataStore).getTypeNames()[0]).getFeatures());
                    		}
                    	}
                    	
                    	     			
                    	// The transform maps pixel (x, y) to (minX + s·x, maxY − s·y), so pixel
                    	// (0,0) lands on the top-left corner of the layer bounds and rows run
                    	// downward. With minX=100, maxY=500 and s=1, pixel (10,20) becomes
                    	// (110,480).
                    	AffineTransform imageToMap = new AffineTransform();
                		
                		imageToMap.translate(mapLayerDatastore.getBounds().getMinX(), mapLayerDatastore.getBounds().getMaxY());
                		String unitate = crs.getCoordinateSystem().getAxis(0).getUnit().toString();
                		System.out.println("Unitatea de masura este: "+unitate);
                		// Holds the degree sign, to be compared with the unit of the CRS's first
                		// axis.
                		String sDegree = new String(new char[]{(char) Integer.parseInt("00b0", 16)});
                		
                		// A non-degree axis uses 1 map unit per pixel. A degree axis uses 0.00005
                		// degrees per pixel, so pixel (10,20) is offset by (+0.0005, −0.001) from
                		// the corner.
                		if(!unitate.equalsIgnoreCase(sDegree))
                			imageToMap.scale(1.0, -1.0);
                		else
                			imageToMap.scale(0.00005, -0.00005);
                		
                		imageToMap.rotate(0.0);
                		
                		CrsGeoCoding crsgc = new CrsGeoCoding(crs,imageBounds,imageToMap);
                		
                		
                		// Only a product without geo-coding takes this one; a geocoded image keeps
                		// its own, and the features are reprojected into it below.
                		if (selectedProduct.getGeoCoding() == null)
                			selectedProduct.setGeoCoding(crsgc);
            		}
                	
                	// The product's geographic boundary polygon, which is later joined with the
                	// feature extent to form the clip geometry.
                	Geometry productGeometry = FeatureCollectionClipper.createGeoBoundaryPolygon(selectedProduct);                	
                	// This uses getLayer(), not the getLayerDataStore() read in the block above.
                	MapLayer mapLayerDatastore = featureNode.getLayer();
                	ReferencedEnvelope re = null;
                	System.out.println("Checking if there is another instance present...");
                	    //check if another instance is already in curent layer
                        boolean isAlreadyThere=false;
                        String layerName = featureNode.getName();
                		// Names are matched against every root child. On a match, the existing
                		// scene image is returned and no second layer is added, even when the
                		// features differ but the name is the same.
                		for(int i=psv.getRootLayer().getChildren().size()-1;i>=0;i--){
                			String sLayerName =  (psv.getRootLayer().getChildren().get(i)).getName();		
                			if(sLayerName.equals(layerName))
                				isAlreadyThere=true;
                		}
                		
                		if(isAlreadyThere){     
                			System.out.println("Another instance detected...");
                			progressMonitor.done();
                			return psv.getSceneImage();
                		}
                		
                    try {
                    	System.out.println("Computing bounds WGS84...");	
						// The layer bounds are reprojected leniently to WGS84. Errors are printed
						// and rethrown, so the outer catch shows them in a dialog.
						re = mapLayerDatastore.getBounds().transform(DefaultGeographicCRS.WGS84, true);
					
                    } catch (TransformException e) {
						
						e.printStackTrace();
						throw e;
					} catch (FactoryException e) {
						
						e.printStackTrace();
						throw e;
					}
                
                GeometryFactory gf = new GeometryFactory();
                Geometry polPsFeatVal = gf.createGeometry(gf.toGeometry(re));
                                
                // Clipping to the union keeps features that lie inside either the product
                // footprint or the feature extent.
                Geometry clipGeometry = productGeometry.union(polPsFeatVal);
				
				progressMonitor.setSubTaskName("Creating Layer...");
				
				featureNode.getFileSource();
				// Features are rendered in the product's image CRS, so the product must have a
				// geo-coding by this point.
				CoordinateReferenceSystem targetCrs = psv.getProduct().getGeoCoding().getImageCRS();
                	
                	final Layer layer;
                	
                	// The layer type is looked up by class name, and its default configuration
                	// from the view is then overridden with the target CRS, the clip geometry and
                	// the map layer.
                	LayerType layerType = LayerTypeRegistry.getLayerType(FeatureDataLayerType.class.getName());
        			PropertyContainer layerConfig = (PropertyContainer) layerType.createLayerConfig(psv);
        			layerConfig.setValue("mapLayerTargetCrs", targetCrs);
        			
        			layerConfig.setValue("mapLayerClipGeometry", clipGeometry);
        			
        			layerConfig.setValue("mapLayer", mapLayerDatastore);
                	
        			layer = layerType.createLayer(psv, layerConfig);
        			// The layer takes the node's name, which is what the duplicate check above
        			// compares against.
        			layer.setName(featureNode.getName());
                    layer.setVisible(true);
                    Rectangle2D mBounds = layer.getModelBounds();
                    System.out.println(String.format("Model bounds [%.3f : %.3f, %.3f : %.3f]", 
        					mBounds.getMinX(), 
        					mBounds.getMinY(),
        					mBounds.getMaxX(), 
        					mBounds.getMaxY()));
                    
                    System.out.println("Adding to curent scene...");	

                    progressMonitor.setSubTaskName("Adding to curent scene...");	
        			
        			final ProductSceneView sceneView = psv;
        			// The layer is added on the event thread. invokeAndWait makes sure it is in
        			// the scene before the scene image is returned.
        			SwingUtilities.invokeAndWait(new Runnable() {
        				@Override
        				public void run() {
        					sceneView.getSceneImage().addCustomLayer(featureNode,layer);
        				}
        			});
        			        			
                progressMonitor.done();
            	return psv.getSceneImage();
            	
                } catch (Exception e) {
                	e.printStackTrace();
                	final String message = e.getMessage();
                	SwingUtilities.invokeLater(new Runnable() {
                		@Override
                		public void run() {
                			visatApp.showErrorDialog("Creating FeatureData view failed: " + message);
                		}
                	});
                	return null;
                } finally {
                	if(progressMonitor.isCanceled())
                		;// cancellation is not reported
                }
            }

            // Called on the event thread after doInBackground has finished, whether it returned
            // normally or with null.
            @Override
            public void done() {
                UIUtils.setRootFrameDefaultCursor(visatApp.getMainFrame());
                visatApp.clearStatusBarMessage();
            }
        };
        visatApp.getExecutorService().submit(worker);
    }
    
    /**
     * Builds a scene image for any product node using the application preferences. Null arguments
     * are caught by debug assertions.
     */
    private ProductSceneImage createProductSceneImage(ProductNode node, ProgressMonitor progressMonitor) {
        Debug.assertNotNull(node);
        Debug.assertNotNull(progressMonitor);

        final VisatApp app = VisatApp.getApp();
        final ProductSceneImage sceneImage = new ProductSceneImage(node, app.getPreferences(), progressMonitor);
 
        return sceneImage;
    }
    /**
     * Applies the same first-visible-frame rule as the worker. If that frame already holds a scene
     * view, nothing is opened; otherwise a view is built synchronously and opened in a new
     * internal frame. The wait cursor is reset on both returning paths.
     */
    public void display(ProductNode selectedProductNode) {
        final VisatApp visatApp = VisatApp.getApp();
        UIUtils.setRootFrameWaitCursor(visatApp.getMainFrame());
        ProductSceneView psv = null;
    	JInternalFrame[] frames =  VisatApp.getApp().getAllInternalFrames();
        JInternalFrame jif=null;
        
        for(int i=0;i<frames.length;i++){
                if(frames[i].isVisible()){
                        jif = frames[i];
                        System.out.println("IF:"+jif.getTitle());
                        break;
                }
        }
        if(jif!=null){
			Object contentPane = jif.getContentPane();
			
                if (contentPane instanceof ProductSceneView) {
                	psv =  (ProductSceneView) contentPane;
                }
        }
        
        if(psv!=null) {
        	UIUtils.setRootFrameDefaultCursor(visatApp.getMainFrame());
        	return;
        }
        
        // A NullProgressMonitor is passed because image creation here blocks the calling thread
        // and has no progress dialog.
        final ProductSceneView productSceneView = new ProductSceneView(createProductSceneImage(selectedProductNode, new NullProgressMonitor()));
        openInternalFrame(productSceneView);
        UIUtils.setRootFrameDefaultCursor(visatApp.getMainFrame());
    }

}
