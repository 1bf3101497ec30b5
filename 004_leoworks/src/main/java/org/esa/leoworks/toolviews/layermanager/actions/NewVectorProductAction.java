/*
 * Creates a new, empty vector layer for the raster in the current scene view and opens it for
 * editing. It first checks that the product has a map CRS. It then shows a layer-definition dialog
 * and a folder chooser, builds a GeoTools feature type in that CRS, writes a shapefile with that
 * schema, reads the file back as a product and opens an image view of it. The steps share state
 * through instance fields (lyrDef, featureType, featureBuilder, featureCollection, newMapLayer),
 * so CreateMapLayer must set them before createNewFeature, saveLayerToShapefile and ShowNewLayer
 * run, in that order. A root-layer listener then starts vector editing once a feature layer
 * appears.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.AbstractLayerListener;
import com.jidesoft.swing.FolderChooser;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.dataio.ProductReader;
import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.layer.LayerConstants;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.util.io.BeamFileFilter;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.VectorEditInfo;
import org.esa.leoworks.toolviews.vector.process.GeometryTypes;
import org.esa.leoworks.toolviews.vector.process.LayerDefinition;
import org.esa.leoworks.toolviews.vector.process.NewLayerFrameUI;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureSource;
import org.geotools.data.FeatureStore;
import org.geotools.data.FileDataStoreFactorySpi;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStoreFactory;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.map.DefaultMapLayer;
import org.geotools.map.MapLayer;
import org.geotools.referencing.CRS;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.Fill;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.SLD;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.Symbolizer;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.FeatureType;
import org.opengis.filter.FilterFactory;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class NewVectorProductAction extends ExecCommand {
	
	ProductSceneView currSceneView;
	/**
	 * One listener instance is kept so that ShowNewLayer can register it on the new view's root
	 * layer, and the listener can later remove that same instance.
	 */
	GISLayerListener layerListener = new GISLayerListener();
	Product currProduct = null;
	/**
	 * Set by the dialog's create callback; the folder chooser fills in its disk folder, which
	 * saveLayerToShapefile and ShowNewLayer both use to build the .shp path.
	 */
	LayerDefinition lyrDef = null;
	MapLayer		newMapLayer = null;
	/**
	 * Shared by the three style builders and created once for the class.
	 */
	static StyleFactory styleFactory = CommonFactoryFinder.getStyleFactory(null);
	static FilterFactory filterFactory = CommonFactoryFinder.getFilterFactory(null);

	/**
	 * Geometry type chosen in the dialog; it selects both the style in CreateMapLayer and the
	 * geometry built in createNewFeature.
	 */
	GeometryTypes layerGeometryType;
	SimpleFeatureTypeBuilder featureTypeBuilder;
	SimpleFeatureType featureType;
	SimpleFeatureBuilder featureBuilder;
	FeatureCollection featureCollection;
	
	
	
	@Override
	public void actionPerformed(CommandEvent e) {
		CreateNewVectorProduct();
	}
	   @Override
	    public void updateState(CommandEvent event) {

		    // The command is enabled only when a scene view is selected and LDatApp finds no
		    // vector edit info for that view.
		    boolean test = true;
		    ProductSceneView selectedSceneView = VisatApp.getApp().getSelectedProductSceneView();
		    test = test && selectedSceneView != null;
		    if (selectedSceneView != null ) {
			    VectorEditInfo vei = LDatApp.findVectorEditInfo(selectedSceneView);
			    test = test && vei == null;
			}
	        setEnabled(test);
	        System.out.println("UpdateState apelat pentru NewVectorProduct" );
	    }
	   
		void CreateNewVectorProduct(){
		    
		    try
		    {
		    	 // A null view, product or geocoding throws inside this try and lands in the
		    	 // catch, which shows the second message; only a non-null CRS lets the dialog
		    	 // open.
		    	 if( getCurrentProductSceneView().getProduct().getGeoCoding().getMapCRS() == null )
		    	    {
		    	    		JOptionPane.showMessageDialog(null, "Raster data has no coordinate system. Can't create vector layer with no coordinate system.");
		    	    		return;
		    	    }
		    }
		    catch(Exception ex)
		    {
		    	ex.printStackTrace();
	    		JOptionPane.showMessageDialog(null, "Can't create vector layer with no coordinate system.");
	    		return;
		    }

		    
		    NewLayerFrameUI nlfUI = new NewLayerFrameUI();
    		nlfUI.setCreateLayerAction(new ActionListener()
    		{
			    public void actionPerformed(ActionEvent event)
			    {
				    // Runs when the dialog's create action fires; the definition is read first so
				    // that the chosen folder can be stored into it.
				    lyrDef = nlfUI.GetLayerDefinition();

				    // to file location
				    String diskLocation = "";
				    // The chooser starts in the last chosen folder, kept under this preference
				    // key; on first use it defaults to the application's Themes test-data
				    // directory.
				    diskLocation = LDatApp.getApp().getPreferences().getPropertyString("app.file.lastSaveDir",
						    SystemUtils.getApplicationWorkingDataTestDir("Themes").toString());
				    FolderChooser fc = new FolderChooser();
				    if (!diskLocation.equalsIgnoreCase("")) {
					    fc.setCurrentDirectory(new File(diskLocation));
				    }
				    fc.setDialogTitle("Select location for the new dataset");
				    fc.setDialogType(JFileChooser.OPEN_DIALOG);
				    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				    fc.setMultiSelectionEnabled(false);
				    fc.setAcceptAllFileFilterUsed(false);
				    int result = fc.showOpenDialog(null);
				    if (result == JFileChooser.APPROVE_OPTION) {
					    diskLocation = fc.getSelectedFile().getAbsolutePath();
					    // Storing the choice back makes the next chooser open in the same folder.
					    LDatApp.getApp().getPreferences().setPropertyString("app.file.lastSaveDir", diskLocation);
					    lyrDef.setLayerDiskFolder(diskLocation);
				    } else {
					    // Cancelling returns before the dialog is hidden, so the layer-definition
					    // dialog stays open and nothing is created.
					    return;
				    }

				    // The whole create, save and show sequence runs here, before the dialog is
				    // closed.
				    CreateMapLayer(lyrDef);


				    nlfUI.setVisible(false);
				    nlfUI.dispose();

			    }
		    });

    		nlfUI.resetValues();
    		nlfUI.setVisible(true);
		}
		
		
	void CreateMapLayer(LayerDefinition layerDef) 
	{
		layerGeometryType = layerDef.getNewGeometryType();
		featureTypeBuilder = new SimpleFeatureTypeBuilder();
		featureTypeBuilder.setName( layerDef.getLayerName() );
		featureTypeBuilder.setNamespaceURI( "http://localhost/" );

		// If reading the product's CRS throws, EPSG:4326 is used instead; if decoding that also
		// fails, the CRS stays null, and the finally block sets whichever value was reached.
		CoordinateReferenceSystem newLayerCRS = null;
		try
		{
			newLayerCRS = getCurrentProductSceneView().getProduct().getGeoCoding().getMapCRS();
		}
		 catch( Exception e)
		{
			e.printStackTrace();
			try {
				newLayerCRS = CRS.decode("EPSG:4326");// WGS84
			} catch (NoSuchAuthorityCodeException ex) {
				ex.printStackTrace();
			} catch (FactoryException ex) {
				ex.printStackTrace();
			}

        } 
		 finally
		 {
			featureTypeBuilder.setCRS(newLayerCRS);
		}
		
		int fieldCount = layerDef.getLayerFields().size();
		try
		{
			// The loop sits inside a single try, so a failing field ends the loop; the fields
			// after it are left out of the schema, but the build still goes on.
			for(int i=0; i < fieldCount; i++) 
			{
				featureTypeBuilder.add( layerDef.getFieldName(i), layerDef.getFieldType(i) ); 
			}
		} catch( Exception e)
		{
			 e.printStackTrace();
		}
			
			// The feature type is fixed here; featureBuilder and featureCollection are bound to it
			// and are reused by createNewFeature.
			featureType = featureTypeBuilder.buildFeatureType();
			featureBuilder  = new SimpleFeatureBuilder(featureType);
			featureCollection = (DefaultFeatureCollection) FeatureCollections.newCollection();

			Style style =null;
			
			// Three fixed sample vertices give the layer one feature: for POLYGON they become the
			// ring (0,0),(1,3),(5,7),(0,0), and for POINT only (0,0) is used.
			ArrayList<Coordinate> vertexList = new ArrayList<Coordinate>();
			vertexList.clear();
			Coordinate first= new Coordinate(0.0, 0.0);
			vertexList.add(first);
			Coordinate second= new Coordinate(1.0, 3.0);
			vertexList.add(second);
			Coordinate third= new Coordinate(5.0, 7.0);
			vertexList.add(third);

			// Any geometry type other than the three listed leaves style null.
			switch( layerGeometryType ) {
			case POINT:
				style = createPointStyle();
				break;
			case LINESTRING:
				style = createLineStyle();
				break;
			case POLYGON:

				style = createPolygonStyle();
				break;
			default:
				break;
			}

			// Attributes are passed as null, so only the geometry is added to the feature.
			this.createNewFeature(0, vertexList, null);

			// The map layer wraps the in-memory collection; saveLayerToShapefile reads the schema,
			// name and CRS from this layer's feature source.
			newMapLayer = new DefaultMapLayer( featureCollection, style, layerDef.getLayerName() );
			
			
			this.saveLayerToShapefile();
			
			
			// Called after the save so that the reader looks for the .shp file that was just
			// written.
			ShowNewLayer();
				
	}
	
	/**
	 * Loads the saved shapefile as a product and opens it. The work is queued with invokeLater, so
	 * it runs on the event thread after the dialog callback, including its dispose, has finished.
	 */
	private void ShowNewLayer()
	{
		// load product from disk & show it
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				FeatureSource layerFeatureSource = newMapLayer.getFeatureSource();
				FeatureType layerFeatureType = layerFeatureSource.getSchema();
				String layerFeatureName = layerFeatureType.getName().getLocalPart();
				// Rebuilds the path that saveLayerToShapefile wrote: folder, separator, the
				// feature type's local name and .shp. For example, folder /data and name roads
				// give /data/roads.shp.
				File layerDiskFile = new File( lyrDef.getLayerDiskFolder() + File.separator + layerFeatureName + ".shp"   );



				FileFilter shpFilter = new ShpFileFilter();
				// ShpFileFilter is not a BeamFileFilter, so getReader picks the reader from the
				// file itself.
				ProductReader reader = getReader(layerDiskFile, shpFilter);
				Product product =  loadProduct(reader, layerDiskFile);
				// A failed read ends here as null; loadProduct catches any exception, including
				// one thrown by a null reader.
				if (product == null) {
					return;
				}

				System.out.println("ShowNewLayer layerDiskFile  canWrite:");
				System.out.println(layerDiskFile.canWrite());


				layerDiskFile = null;
				LDatApp.getApp().getProductManager().addProduct(product);
				// Selecting the first node of the product's feature data group makes it the target
				// of the showImageView command run next.
				VisatApp.getApp().setSelectedProductNode(product.getProductSource().getFeatureDataGroup().get(0));

				final ExecCommand command = VisatApp.getApp().getCommandManager().getExecCommand("showImageView");
				command.execute();

				// The new view is found again through the visible internal frames, and the
				// listener is attached to its root layer so that editing can start when the
				// feature layer is added.
				currSceneView = getCurrentProductSceneView();
				currSceneView.getSceneImage().setSelectedProduct(product);
				layerListener.setProductSceneView(currSceneView);
				currSceneView.getRootLayer().addListener(layerListener);

			}
		});
	}

	/**
	 * Uses the filter's format name when the filter is a BeamFileFilter; otherwise ProductIO
	 * chooses a reader by inspecting the file.
	 */
	private ProductReader getReader(File selectedFile, FileFilter selectedFileFilter) {
		if (selectedFileFilter instanceof BeamFileFilter) {
			final BeamFileFilter bff = (BeamFileFilter) selectedFileFilter;
			return ProductIO.getProductReader(bff.getFormatName());
		}
		return ProductIO.getProductReaderForFile(selectedFile);
	}




	/**
	 * Returns null instead of throwing; the exception's message is only printed.
	 */
	private Product loadProduct(ProductReader reader, File selectedFile) {
		Product product = null;

		try {
			product = reader.readProductNodes(selectedFile, null);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return product;
	}



    
    /**
     * Each style builder wraps one symbolizer in one rule inside one feature type style; only the
     * symbolizer differs between them.
     */
    private Style createPointStyle() 
    {
        PointSymbolizer symbolizer = styleFactory.createPointSymbolizer();
        symbolizer.getGraphic().setSize(filterFactory.literal(8));
        SLD.setPointColour(symbolizer, Color.RED);

        Rule rule = styleFactory.createRule();
        rule.setSymbolizers(new Symbolizer[]{symbolizer});

        FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
        fts.setRules(new Rule[]{rule});

        Style style = styleFactory.createStyle();
        style.addFeatureTypeStyle(fts);
        
        return style;
    }
    
    private Style createLineStyle() 
    {
        LineSymbolizer symbolizer = styleFactory.createLineSymbolizer();
        SLD.setLineColour(symbolizer, Color.MAGENTA);
        symbolizer.getStroke().setWidth(filterFactory.literal(0.5));

        Rule rule = styleFactory.createRule();
        rule.setSymbolizers(new Symbolizer[]{symbolizer});

        FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
        fts.setRules(new Rule[]{rule});

        Style style = styleFactory.createStyle();
        style.addFeatureTypeStyle(fts);
 
        return style;
    }
    
    private Style createPolygonStyle()
    {
        PolygonSymbolizer symbolizer = styleFactory.createPolygonSymbolizer();

        // The fill colour is a hex literal with 0.5 opacity, so the raster remains partly visible
        // under the polygon.
        Fill fill = styleFactory.createFill(filterFactory.literal("#FFAA00"), filterFactory.literal(0.5));

        symbolizer.setFill(fill);
 
        Rule rule = styleFactory.createRule();
        rule.setSymbolizers(new Symbolizer[]{symbolizer});

        FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
        fts.setRules(new Rule[]{rule});

       
        Style style = styleFactory.createStyle();
        style.addFeatureTypeStyle(fts);

        return style;
    }

	private void createNewFeature(int featureId, ArrayList<Coordinate> featurePos, ArrayList<Object> attributes)
    {
        Object geometry = null;
 
        // Appending here changes the caller's list as well. A linear ring needs its last
        // coordinate to equal its first, so 3 vertices become 4.
        if ( layerGeometryType == GeometryTypes.POLYGON )
        {
        	// add first vertex at the end of the vertices array - close the polygon
        	featurePos.add(featurePos.get(0));
        }

		int coordCount = featurePos.size();
		Coordinate[] coordArray = new Coordinate[coordCount];
		featurePos.toArray(coordArray);

        for (int i = 0; i < coordArray.length; i++) {
            // Setting z changes the caller's Coordinate objects too, because toArray copies
            // references and not the coordinates.
            coordArray[i].z = 0.0;
        }

        GeometryFactory geometryFactory = new GeometryFactory();
        
        switch (layerGeometryType)
        {
        case POINT:
            // A point uses only the first vertex.
            geometry = (new GeometryFactory()).createPoint(coordArray[0]);
            break;
        case LINESTRING:
            geometry = (new GeometryFactory()).createLineString(coordArray);
            break;
        case POLYGON:
            LinearRing ring = (new GeometryFactory()).createLinearRing(coordArray);
            geometry = (new GeometryFactory()).createPolygon(ring, null);
            break;
		default:
			break;
		}
 
        // The builder takes values in attribute order, and geometry is the only value added;
        // buildFeature(null) lets the builder generate the feature id.
        featureBuilder.add(geometry);
        
        featureCollection.add( featureBuilder.buildFeature( null ) );
    }

	
	/**
	 * Writes the schema and CRS of newMapLayer to a new indexed shapefile in lyrDef's folder,
	 * named after the feature type. Each IOException is printed and the next step still runs,
	 * except that a store that could not be created ends the method.
	 */
	public MapLayer  saveLayerToShapefile()
	{
		

		FeatureSource layerFeatureSource = newMapLayer.getFeatureSource();
		FeatureType layerFeatureType = layerFeatureSource.getSchema();
		CoordinateReferenceSystem layerCRS = layerFeatureType.getGeometryDescriptor().getCoordinateReferenceSystem();
		String layerFeatureName = layerFeatureType.getName().getLocalPart();
		
		
		if(lyrDef.getLayerDiskFolder() == null) 
		{
			System.out.println("Warning: cannot save layer, you did not defined a path");
			
		}

	    File layerDiskFile = new File( lyrDef.getLayerDiskFolder() + File.separator + layerFeatureName + ".shp"   );

	    Map params = new HashMap();
	    try {
			// The shapefile factory takes the target location as a URL under the "url" key.
			params.put("url", layerDiskFile.toURI().toURL());
		} catch (MalformedURLException e2) {

			e2.printStackTrace();
		}
	    
        FileDataStoreFactorySpi layerShpFactory =  new IndexedShapefileDataStoreFactory();
	    
	    ShapefileDataStore dataStore = null;
		try {
			dataStore = (ShapefileDataStore) layerShpFactory.createNewDataStore(params);
		} catch (IOException e2) {

			e2.printStackTrace();
		}
		if (dataStore == null) {
			return null;
		}

		try {
			// createSchema sets up the store for the feature type; the layer's CRS is forced onto
			// the store only after that.
			dataStore.createSchema((SimpleFeatureType) layerFeatureType);
		} catch (IOException e2) {

			e2.printStackTrace();
		}
	    
		try {
			dataStore.forceSchemaCRS( layerCRS );
		} catch (IOException e2) {

			e2.printStackTrace();
		}
		
		FeatureStore featureStore = null;
		try {
			featureStore = (FeatureStore) dataStore.getFeatureSource();
		} catch (IOException e2) {

			e2.printStackTrace();
		}
        // Writes go through one transaction, so they take effect only on commit and can be rolled
        // back if they fail.
        Transaction layerSaveTransaction = new DefaultTransaction();
        featureStore.setTransaction(layerSaveTransaction);


		try {	
			
			
			FeatureCollection fc = layerFeatureSource.getFeatures();
		    
	 	    // The new file starts empty: the sample feature only gives the layer its schema.
	 	    featureStore.addFeatures(FeatureCollections.newCollection());

	        // write to disc
			layerSaveTransaction.commit();
				
		} catch (IOException eek) {
			
			eek.printStackTrace();
            // A failed rollback is ignored, so the finally block still closes the transaction and
            // disposes of the store.
            try { 
            	layerSaveTransaction.rollback();
            } catch (IOException doubleEeek) {
            	// rollback failed?
            }
            
        } finally {
			// Closing the transaction and disposing of the store release the shapefile before
			// ShowNewLayer opens it with a product reader.
			try { 
				layerSaveTransaction.close();
				System.out.println("Release for: featureStore, dataStore, layerShpFactory, layerDiskFile");
				featureStore = null;
				dataStore.dispose();
				dataStore  = null;
				layerShpFactory = null;
				System.out.println("layerDiskFile  canWrite:");
				System.out.println(layerDiskFile.canWrite());
				layerDiskFile = null;
			} 
			catch (IOException eek) {
				eek.printStackTrace();
				
			}
           
           
        }
		return null;

		
	}
	
	/**
	 * Logs layer events. The first time a FeatureDataLayer other than the edit layer is added, it
	 * starts vector editing.
	 */
	private  class GISLayerListener extends AbstractLayerListener {
		
		ProductSceneView view= null;
		
		public GISLayerListener() {
			
		}
		
		public void setProductSceneView(final ProductSceneView view) {
			this.view = view;
		}
		public ProductSceneView getProductSceneView() {
			return view;
		}
		
		   @Override
		    public void handleLayerPropertyChanged(Layer layer, PropertyChangeEvent event) {
			   System.out.println(":::::::::               Layer property changed   :" + layer.getName() + "    " + event.getPropertyName() );
		    }
		   
		   @Override
		    public void handleLayerDataChanged(Layer layer, Rectangle2D modelRegion) {
			   System.out.println(":::::::::::::::::::::::::::::::::::::::::::::    Layer data changed   :" + layer.getName() );
			   
			   if ( layer instanceof FeatureDataLayer &&
					layer.getName().equalsIgnoreCase(LayerConstants.LAYER_NAME_EDIT)== false ) {
				   System.out.println("Layer data changed initlbLayer" );
			   } 
		   }
		   
		   @Override
		    public void handleLayersAdded(Layer parentLayer, Layer[] childLayers) {
			   System.out.println("***    Layer data added to :" + parentLayer.getName() );
			   for (final Layer layer : childLayers) {
			            if ( layer instanceof FeatureDataLayer  && 
							layer.getName().equalsIgnoreCase(LayerConstants.LAYER_NAME_EDIT)== false){
			   			  // The listener removes itself before calling the edit command with a
			   			  // null event, so later layer additions do not start editing again.
			   			  view.getRootLayer().removeListener( layerListener);
			   			  ((ExecCommand)VisatApp.getApp().getCommandManager().getCommand("layerStartVectorEdit")).actionPerformed(null);
			   			  break;
			   			}
			            
			   }
		   }
		 
		   @Override
		    public void handleLayersRemoved(Layer parentLayer, Layer[] childLayers) {
			   System.out.println("Layers removed");
		   }
		   
	}
	
	/**
	 * Accepts directories and names ending in .shp in any letter case. Because it is a plain
	 * FileFilter, getReader chooses the reader by file.
	 */
	private class ShpFileFilter extends FileFilter {

		//Accept all directories and all .shp files.
		public boolean accept(File f) {
			return (f.isDirectory() || f.getName().toLowerCase().endsWith(".shp"));
			
		}

		//The description of this filter
		public String getDescription() 
		{
			return ".shp files";
		}
	}
	
	/**
	 * Returns the content pane of the first visible internal frame if that pane is a
	 * ProductSceneView, and null otherwise; the test is visibility, not selection.
	 */
	private ProductSceneView getCurrentProductSceneView()
	{
		ProductSceneView currentSceneView = null;
	    JInternalFrame[] jif = LDatApp.getApp().getAllInternalFrames();
	    JInternalFrame selected = null;
	    for( int i=0; i< jif.length; i++)
	    {
	    	if (jif[i].isVisible())
	    	{
	    		selected = jif[i];
	    		break;
	    	}
	    }
	    if( selected != null)
	    {
	    	Object o = selected.getContentPane();
			if(o instanceof ProductSceneView)
				currentSceneView = (ProductSceneView)o;
			
			// The CRS name is only printed; a null view or CRS throws here, and only the message
			// is printed, so a null result still reaches the caller.
			try 
			{
				System.out.println("Nume CRS CurrentSceneView: " + currentSceneView.getProduct().getGeoCoding().getMapCRS().getName());
			}
			catch(Exception e)
			{
				System.out.println( e.getMessage() );
				
			}
	    }	
	    
		return currentSceneView; 
	}	
	
}
