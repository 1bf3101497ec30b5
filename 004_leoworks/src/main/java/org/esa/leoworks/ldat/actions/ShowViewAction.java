/*
 * Opens views for the node selected in the application. Raster nodes get a new internal frame
 * whose image is built on a background worker, after their expressions are checked. Feature data
 * is added as a layer to a target scene view. Other nodes get an error dialog. actionPerformed
 * picks the target view through getSelectedView and stores it in selectedSceneView, which
 * openFeatureData hands to its worker. Workers run on the application's executor service and
 * return to the Swing event thread for UI changes. openInternalFrame wraps each new view in a
 * frame whose title tracks product changes while the frame is open.
 */
package org.esa.leoworks.ldat.actions;

import com.bc.ceres.binding.PropertyContainer;
import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.core.SubProgressMonitor;
import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.LayerType;
import com.bc.ceres.glayer.LayerTypeRegistry;
import com.bc.ceres.swing.progress.ProgressMonitorSwingWorker;
import com.bc.jexp.ParseException;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.FeatureDataLayerType;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductManager;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeListenerAdapter;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.datamodel.VirtualBand;
import org.esa.beam.framework.dataop.barithm.BandArithmetic;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.product.ProductSceneImage;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.util.Debug;
import org.esa.beam.util.FeatureCollectionClipper;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.actions.AbstractShowImageAction;
import org.esa.leoworks.ldat.LDatApp;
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

public class ShowViewAction extends AbstractShowImageAction {
	
    /**
     * When true, getSelectedView builds a fresh view in its own frame instead of reusing the
     * selected one. setOpenInNew sets it, and nothing in this class clears it, so it stays set for
     * later calls on the same instance.
     */
    private Boolean openInNew = false;
    /**
     * Set in actionPerformed before openFeatureData, which copies it for its worker to read on a
     * background thread.
     */
    private ProductSceneView selectedSceneView = null;

    public void setOpenInNew(boolean b) {
        openInNew = b;
    }


    /**
     * Raster nodes return early and never touch the view choice. For every other node the target
     * view is resolved before the type check, and only then is the node dispatched to the feature
     * or vector handler.
     */
    @Override
    public void actionPerformed(final CommandEvent event) {

        final VisatApp visatApp = VisatApp.getApp();
        final ProductNode node = visatApp.getSelectedProductNode();
        if (node instanceof RasterDataNode) {
            final RasterDataNode raster = (RasterDataNode) node;
            openRasterDataNode(raster);
            return;
        }

        ProductSceneView view = getSelectedView(node, openInNew);
        selectedSceneView = view;

        if (node instanceof FeatureData) {
        	openFeatureData((FeatureData)node);
        } else if (node instanceof VectorDataNode) {
        	openVectorDataNode((VectorDataNode)node);
        } else {
            VisatApp.getApp().showErrorDialog("This product is already opened in curent scene view");
        }

        // The refresh is queued on the event thread, but openFeatureData only submits a worker and
        // returns. This refresh can therefore run before the layer exists, which is why the worker
        // calls updateState again after adding it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                VisatApp.getApp().updateState();
            }
        });
    }


    /**
     * With openInNew set, a scene image is built synchronously with no progress reporting, wrapped
     * in a view and shown in a frame configured from preferences. Otherwise the view selected in
     * LDatApp is returned, and if none is selected the call falls back to the new-frame path; that
     * recursion is only one level deep because the inner call passes true.
     */
    public ProductSceneView getSelectedView(ProductNode node, boolean openInNew) {

        ProductSceneView view = null;
        if (openInNew) {
            ProductSceneImage image = createProductSceneImage(node, ProgressMonitor.NULL);
            view = new ProductSceneView(image);
            openInternalFrame(view, true);
        } else {
            view = LDatApp.getApp().getSelectedProductSceneView();
            if (view == null) {
                view = getSelectedView(node, true);
            }
        }

        return view;
    }


    /**
     * The title starts from the view's name and is made unique against every internal frame
     * currently open.
     */
    private String createInternalFrameTitle(ProductSceneView view) {

        return UIUtils.getUniqueFrameTitle(VisatApp.getApp().getAllInternalFrames(), view.getName());
    }


    /**
     * The node listener is attached when the frame opens and removed when it closes. While the
     * frame is open, every node change in the product recomputes the title, and after closing the
     * product no longer notifies it. Layer properties come from preferences only when
     * configureByPreferences is true.
     */
    public JInternalFrame openInternalFrame(final ProductSceneView view, boolean configureByPreferences) {
        final VisatApp visatApp = VisatApp.getApp();
        view.setCommandUIFactory(visatApp.getCommandUIFactory());
        if (configureByPreferences) {
            view.setLayerProperties(visatApp.getPreferences());
        }
        final String title = createInternalFrameTitle(view);
        final Icon icon = UIUtils.loadImageIcon("icons/RsBandAsSwath16.gif");
        final JInternalFrame internalFrame = visatApp.createInternalFrame(title, icon, view, getHelpId());

        ProductNodeListenerAdapter pnl = new ProductNodeListenerAdapter() {

            @Override
            public void nodeChanged(final ProductNodeEvent nodeEvent) {
                internalFrame.setTitle(createInternalFrameTitle(view));
            }
        };

        final Product product = view.getProduct();
        internalFrame.addInternalFrameListener(new InternalFrameAdapter() {

            @Override
            public void internalFrameOpened(final InternalFrameEvent openedEvent) {
                product.addProductNodeListener(pnl);
            }


            @Override
            public void internalFrameClosed(final InternalFrameEvent closedEvent) {
                product.removeProductNodeListener(pnl);
            }
        });
        // Commands are refreshed so that actions depending on the selected view see the new frame.
        visatApp.updateState();
        
        return internalFrame;
    }

    /**
     * Enabled only while a scene view is selected, which is the case the reuse path of
     * getSelectedView relies on.
     */
    @Override
    public void updateState(final CommandEvent event) {
        final boolean enabled = VisatApp.getApp().getSelectedProductSceneView() != null;
        setEnabled(enabled);
    }
    
    /**
     * The file's URI is turned into a URL under the "url" key, and DataStoreFinder chooses a store
     * that accepts those parameters. On a malformed URL or an IOException the trace is printed and
     * null is returned.
     */
    private DataStore getDataStore(File f) {
    	DataStore dataStore = null;
    	try {
			Map<String, Object>  map = new HashMap<String, Object>();

			map.put("url", f.toURI().toURL() );

			dataStore = DataStoreFinder.getDataStore(map);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
    	
    	return dataStore;
    }
    
    public void openVectorDataNode(VectorDataNode vectorDataNode) {
    	LDatApp.getApp().getLogger().warning("OpenVectorDataNode Unimplemented");
    }
    
    
     /**
      * The wait cursor and status message are set here, and done() restores them however
      * doInBackground ends. The worker runs these steps in order: build a geo-coding when the
      * feature schema has no CRS, skip the work if a layer with the node's name is already
      * present, build the clip geometry, create the layer, then add it on the event thread.
      */
     public void openFeatureData(final FeatureData featureNode) {
        final ProductSceneView selectedSceneView = this.selectedSceneView;
    	final VisatApp visatApp = VisatApp.getApp();
        UIUtils.setRootFrameWaitCursor(visatApp.getMainFrame());
        visatApp.setStatusBarMessage("Creating FeatureData view...");

        final SwingWorker worker = new ProgressMonitorSwingWorker<ProductSceneImage, Object>(visatApp.getMainFrame(),
                                                                                             visatApp.getAppName() + "Creating feature for '" +
                                                                                             featureNode.getName() + "'") {

        	@Override
            protected ProductSceneImage doInBackground(ProgressMonitor pm) throws Exception {

                try {
                	System.out.println("Creating image - doInBackground begin");
                    pm.beginTask("FeatureData", 4);
                    pm.setSubTaskName("Calculating envelope....");
                    
                    Product selectedProduct = selectedSceneView.getProduct();
                    
                    // This branch runs only when the feature schema carries no CRS. It obtains one
                    // and builds a CrsGeoCoding sized to the product's scene raster.
                    if (featureNode.getLayerDataStore().getFeatureSource().getSchema().getCoordinateReferenceSystem() == null) {
                    	org.geotools.map.MapLayer layer = featureNode.getLayerDataStore();
                    	Rectangle imageBounds = new Rectangle(selectedProduct.getSceneRasterWidth(), selectedProduct.getSceneRasterHeight());

                        // Get CRS from DataStore/MapLayer
                        CoordinateReferenceSystem crs = layer.getFeatureSource().getSchema().getCoordinateReferenceSystem();
                        if (crs == null) {
                            // One-element arrays carry the dialog and its result out of the
                            // Runnable, whose locals must be effectively final. invokeAndWait
                            // builds the dialog on the event thread and blocks the worker until
                            // the modal dialog closes.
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
                            
                            DataStore dataStore = getDataStore(featureNode.getFileSource());
                            // The dialog is modal. Approve uses the chosen CRS; any other result
                            // falls back to the product's map CRS, or stops if the product has none.
                            JCRSChooser.ACTION result = resultHolder[0];
                            if (result == JCRSChooser.ACTION.APPROVE  ) {
                            	crs = crsChooser.getCRS();
								try {
	                                // The identifier is looked up with a full scan and decoded
	                                // again with longitude first, so the first axis is x. On a
	                                // FactoryException the trace is printed and the CRS taken from
	                                // the chooser is kept.
	                                String code = CRS.lookupIdentifier(crs, true); 
	                                crs = CRS.decode(code, true);
	                            } catch (FactoryException e) {
	                                e.printStackTrace();   
	                            }
	                            ((ShapefileDataStore) dataStore).forceSchemaCRS(crs);
	                            
	                            // Note: reset the featureCollection
	                            featureNode.setFeatureCollection(dataStore.getFeatureSource(dataStore.getTypeNames()[0]).getFeatures());
                            } else {
                            	//use as fallback the CRS from the product;
                            	if (selectedProduct.getGeoCoding() == null) {
                            		// Without product geo-coding there is no fallback CRS, so the
                            		// worker returns null and no layer is added.
                            		pm.done();
                            		return null;
                            	}
                            	crs = selectedSceneView.getProduct().getGeoCoding().getMapCRS() ;
                            	((ShapefileDataStore) dataStore).forceSchemaCRS(crs);
	                            // Note: reset the featureCollection
	                            featureNode.setFeatureCollection(dataStore.getFeatureSource(dataStore.getTypeNames()[0]).getFeatures());
                            }
                        }
                    	
                    	
                    	// This maps image pixels to model coordinates, with the origin at the
                    	// layer bounds' top-left corner (min X, max Y). The y scale is negative so
                    	// that rows grow downward. Example with minX 500 and maxY 2000 at scale 1:
                    	// pixel (10, 20) maps to (510, 1980).
                    	AffineTransform toModel =new AffineTransform();
                    	toModel.translate(layer.getBounds().getMinX(), layer.getBounds().getMaxY()); //flip Y 
                    	String um = (crs.getCoordinateSystem().getAxis(0).getUnit()).toString();
                        char chars[] = {176};
                    	String unit = new String(chars); //Degree;
                    	// When the first axis unit matches the one-character string above
                    	// (case-insensitive), a factor of 0.00005 is used instead of 1. Example:
                    	// pixel (10, 20) then maps to (500.0005, 1999.999) for the same bounds.
                    	if (!um.equalsIgnoreCase(unit)) {
                    		toModel.scale(1d,  -1d);
                    	} else {
                        	toModel.scale(0.00005d,  -0.00005d);
                        }
                    	
                        toModel.rotate(0.0);
                        CrsGeoCoding geoCoding = new CrsGeoCoding(crs, imageBounds, toModel);

                        // Only a product without geo-coding takes this one; a geocoded image keeps
                        // its own, and the features are reprojected into it below.
                        if (selectedProduct.getGeoCoding() == null)
                        	selectedProduct.setGeoCoding(geoCoding);
                        
                    }
                    
                    // The product's geographic boundary polygon, later merged with the feature
                    // extent.
                    Geometry productGeometry = FeatureCollectionClipper.createGeoBoundaryPolygon(selectedProduct);

                    MapLayer mapLayer = featureNode.getLayer();
                    ReferencedEnvelope boundsWGS84 = null;
                    boolean found = false;
                    String layerName = featureNode.getName(); 
                    // Scans the view's top-level layers, last to first, for one named like the
                    // feature node. A match means this feature data is already shown, and the
                    // current scene image is returned without adding a second layer.
                    for (int j = selectedSceneView.getRootLayer().getChildren().size()-1; j >= 0 ; j--) {
                    	String sLayerName = selectedSceneView.getRootLayer().getChildren().get(j).getName();
                    	if (sLayerName.equals(layerName)) found = true;
                    }
                    
                    if (found) {
                    	pm.done();
                    	return selectedSceneView.getSceneImage();
                    }
                    
                    try {
                    	System.out.println("Computing bounds WGS84...");
                    	// The layer bounds are reprojected leniently to WGS84. Both failures are
                    	// rethrown to the outer catch, which reports them on the event thread.
                    	boundsWGS84 = mapLayer.getBounds().transform(org.geotools.referencing.crs.DefaultGeographicCRS.WGS84, true);
                    } catch (TransformException e) {
                        e.printStackTrace();
                        throw e;
                    } catch (FactoryException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    
                    
                    
                    GeometryFactory gf = new GeometryFactory();
                    Geometry fullGeometry = (gf.createGeometry(gf.toGeometry(boundsWGS84) ));
                    // The clip region covers the product footprint and the full feature extent
                    // together, not only where they overlap.
                    Geometry clipGeometry = productGeometry.union(fullGeometry );

                    
                    pm.setSubTaskName("Creating Layer...");
                    
                    featureNode.getFileSource();
                	// Features are reprojected into the product's image CRS. This needs a
                	// geo-coding on the product, which the branch above supplies when both the
                	// schema CRS and the product geo-coding are missing.
                	CoordinateReferenceSystem targetCrs = selectedSceneView.getProduct().getGeoCoding().getImageCRS();
                    // The layer type is looked up by class name in the registry. The configuration
                    // keys set below are the names that type reads when creating the layer.
                    LayerType type = LayerTypeRegistry.getLayerType(FeatureDataLayerType.class.getName());
                    PropertyContainer configuration = (PropertyContainer) type.createLayerConfig(selectedSceneView);
                    configuration.setValue("mapLayerTargetCrs", targetCrs);
                    configuration.setValue("mapLayerClipGeometry", clipGeometry);
                    configuration.setValue("mapLayer", mapLayer);

                    final Layer featureLayer = type.createLayer(selectedSceneView, configuration);
                    // The name set here is what the duplicate check above compares against on
                    // later calls.
                    featureLayer.setName(featureNode.getName());
                    featureLayer.setVisible(true);
                    
                    Rectangle2D bounds = featureLayer.getModelBounds();
                    
                    System.out.println( String.format("Model bounds [%.3f : %.3f, %.3f : %.3f]",
                    		bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY()));
                    
                    System.out.println("Adding to curent scene...");
                    pm.setSubTaskName("Adding to curent scene...");
                    // Scene layers are Swing state, so they are changed on the event thread.
                    // invokeAndWait ensures the returned image already holds the new layer.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            selectedSceneView.getSceneImage().addCustomLayer(featureNode, featureLayer);
                            selectedSceneView.setSelectedLayer(featureLayer);
                            VisatApp.getApp().updateState();
                        }
                    });
                    pm.done();

                    return selectedSceneView.getSceneImage();
                } catch (final Exception e) {
                	e.printStackTrace();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            visatApp.handleUnknownException(e);
                        }
                    });
                    return null;
                } finally {
                    if (pm.isCanceled()) {
                    }
                }
            }

        	@Override
            public void done() {
                UIUtils.setRootFrameDefaultCursor(visatApp.getMainFrame());
                visatApp.clearStatusBarMessage();

            }
        };

        // The worker runs on the application's executor service rather than through
        // SwingWorker.execute.
        visatApp.getExecutorService().submit(worker);
        
    }
    


    /**
     * Java picks this overload when the argument's static type is ProductNode, as in
     * getSelectedView. It builds the image from preferences directly and neither begins nor ends a
     * task on pm.
     */
    private ProductSceneImage createProductSceneImage(ProductNode node, ProgressMonitor pm) {
        Debug.assertNotNull(node);
        Debug.assertNotNull(pm);

        final VisatApp app = VisatApp.getApp();

        ProductSceneImage sceneImage = new ProductSceneImage(node, app.getPreferences(), pm);
        
        return sceneImage;
    }


    /**
     * If a frame already shows this raster, the new image is derived from that frame's view.
     * Otherwise it is built fresh from preferences, using one unit of pm through a sub-monitor.
     * The product's vector data is added in both cases, and pm.done runs even if construction
     * throws.
     */
    private ProductSceneImage createProductSceneImage(RasterDataNode raster, ProgressMonitor pm) {
        Debug.assertNotNull(raster);
        Debug.assertNotNull(pm);

        final VisatApp app = VisatApp.getApp();

        ProductSceneImage sceneImage = null;

        try {
            pm.beginTask("Creating image...", 1);
            JInternalFrame[] frames = app.findInternalFrames(raster, 1);
            if (frames.length > 0) {
                // reuse the image of an already opened view of the same raster
                ProductSceneView view = (ProductSceneView) frames[0].getContentPane();
                sceneImage = new ProductSceneImage(raster, view);
            } else {
                sceneImage = new ProductSceneImage(raster, app.getPreferences(), SubProgressMonitor.create(pm, 1));
            }
            sceneImage.addVectorDataColection(raster.getProduct());
        } finally {
            pm.done();
        }
        return sceneImage;
    }




    /**
     * The valid-pixel expression, plus the band expression for a virtual band, is parsed against
     * all open products before any work starts. The first invalid expression shows an error dialog
     * and returns without submitting a worker.
     */
    public void openRasterDataNode(final RasterDataNode selectedProductNode) {
		final VisatApp visatApp = VisatApp.getApp();

        visatApp.setStatusBarMessage("Creating image view...");
        UIUtils.setRootFrameWaitCursor(visatApp.getMainFrame());

        //This is the code to check if the band has a valid expression
        //this may be useful to avoid executing invalid expresions
        ArrayList<String> expressionList = new ArrayList<String>();
        expressionList.add(selectedProductNode.getValidPixelExpression());
        if (selectedProductNode instanceof VirtualBand) {
            expressionList.add(((VirtualBand) selectedProductNode).getExpression());
        }
        for (String expression : expressionList) {
            if (expression != null) {
                ProductManager productManager = visatApp.getProductManager();
                // The node's product index is passed as the default product, so unqualified band
                // names in the expression resolve within that product.
                int productIndex = productManager.getProductIndex(selectedProductNode.getProduct());
                final Product[] products = productManager.getProducts();
                try {
                    BandArithmetic.parseExpression(expression, products, productIndex);
                } catch (ParseException e) {
                	e.printStackTrace();
                    VisatApp.getApp().showErrorDialog(
                            MessageFormat.format("Failed to create image view.\n The expression ''{0}'' is invalid:\n\n{1}",
                                                 expression, e.getMessage()));
                    return;
                }
            }
        }

        final SwingWorker worker = new ProgressMonitorSwingWorker<ProductSceneImage, Object>(visatApp.getMainFrame(),
                                                                                             visatApp.getAppName() + " - Creating image for '" +
                                                                                             selectedProductNode.getName() + "'") {

        	@Override
            protected ProductSceneImage doInBackground(ProgressMonitor pm) throws Exception {
                try {
                    return createProductSceneImage(selectedProductNode, pm);
                } finally {
                    // On cancel, raster data loaded so far is unloaded to release its memory.
                    if (pm.isCanceled()) {
                        selectedProductNode.unloadRasterData();
                    }
                }
            }

        	@Override
            public void done() {
                UIUtils.setRootFrameDefaultCursor(visatApp.getMainFrame());
                visatApp.clearStatusBarMessage();

                // get() rethrows a failure from doInBackground wrapped in ExecutionException,
                // which goes to handleUnknownException. An OutOfMemoryError raised while building
                // the view gets its own dialog.
                try {
					ProductSceneView view = new ProductSceneView(get());
					openInternalFrame(view, true);
                } catch (OutOfMemoryError ignored) {
                    visatApp.showOutOfMemoryErrorDialog("The image view could not be created.");
                } catch (Exception e) {
                    visatApp.handleUnknownException(e);
                }
            }
        };

        visatApp.getExecutorService().submit(worker);
    }

    /**
     * Same as openRasterDataNode: a new frame with an image built in the background.
     */
    public void openProductSceneView(RasterDataNode raster) {
        openRasterDataNode(raster);
    }
    
	
	
}
