/*
 * Shows the attributes of the vector feature the user clicks in the selected product scene view,
 * replacing the panel content with an editor for that feature. createControl builds the listeners,
 * registers a frame listener on the application and calls init, which attaches a pixel-position
 * listener and a mouse listener to the current scene view. The pixel listener stores the last
 * reported pixel and resolution level in viewX, viewY and curLevel, and a click runs
 * updatePosition. updatePosition maps that pixel to map coordinates, queries the first feature
 * data entry of the product around the point, and shows an editor or a warning label. Activating
 * another scene-view frame detaches both listeners from the old view and attaches them to the new
 * one.
 */
package org.esa.leoworks.toolviews.featureinfo;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.ImageLayer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.GeoCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.PixelPositionListener;
import org.esa.beam.framework.ui.application.support.AbstractToolView;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.jai.ImageManager;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.featureattributeedit.util.SimpleFeatureAttributeEditor;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureCollection;
import org.geotools.geometry.DirectPosition2D;
import org.geotools.geometry.jts.JTS;
import org.geotools.map.MapLayer;
import org.geotools.referencing.CRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.type.FeatureType;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

/**
 * Displays information about the selected feature from the feature view under the active selected indicator
 */
public class FeatureInfoToolView extends AbstractToolView {

	public static final String ID = FeatureInfoToolView.class.getName();
	
	/**
	 * The same instance is passed to add and remove, so removal in disposeSceneView only works
	 * while this reference is unchanged.
	 */
	PixelCoordsListener coordListener;
	
	
	/**
	 * Set by init from the scene view, then replaced on each click by the view's selected product.
	 */
	Product currProduct=null;
	
	InternalFrameListener internalFrameListener = null;
	
    /**
     * The view that currently has this tool's listeners attached; null when none.
     */
    ProductSceneView currSceneView;
    
    /**
     * Written by PixelCoordsListener on every pointer move and read by updatePosition on click, so
     * a click uses the last reported position and level.
     */
    public int viewX;
    public int viewY,curLevel;
        
    /**
     * Its single child is swapped between the two warning labels and a feature editor.
     */
    private  JPanel panel = new JPanel();
    
    
    MouseListener ml = null;
    
    /**
     * Shown at start and when a click matches no feature.
     */
    JLabel labelNoFeatureWarning =new JLabel("Click on a feature",JLabel.CENTER);
    /**
     * Shown when there is no selected product or it has no feature data.
     */
    JLabel labelNoLayerWarning =new JLabel("Select a non empty vector layer",JLabel.CENTER);
    
    
	/**
	 * The listeners must exist before init attaches them; the frame listener lets later frame
	 * activations re-bind them.
	 */
	@Override
	protected JComponent createControl() {				 
		internalFrameListener = new ProductSceneViewListener();
		
		coordListener = new PixelCoordsListener();			
		
		ml = new FIMouseListener();
		   		
		
		
		panel.setLayout(new BorderLayout());
		panel.add(labelNoFeatureWarning);
		
        VisatApp.getApp().addInternalFrameListener(internalFrameListener);

		init();
		
		
		return panel;
		
					
	}
	/**
	 * Safe to call with no view attached; a failure while detaching is printed, and the reference
	 * is still cleared so init can attach to another view.
	 */
	public void disposeSceneView() 
    {
		if (currSceneView != null) {
			
			try {
				currSceneView.removePixelPositionListener(coordListener);
						
				currSceneView.getLayerCanvas().removeMouseListener(ml);
			} catch (Exception e) {					
				e.printStackTrace();
			}
			
			currSceneView = null;
		}            
    }
    
    /**
     * Detaches from the scene view first, then stops listening for frame activations.
     */
    public void dispose() 
    {
    	
        disposeSceneView();
        
                
        VisatApp.getApp().removeInternalFrameListener(internalFrameListener);                
    }
    /**
     * Returns the content pane of the first visible internal frame in array order if it is a scene
     * view, otherwise null.
     */
    @SuppressWarnings("unused")
    private ProductSceneView getCurrentProductSceneView() 
    {
    	ProductSceneView sceneView = null;

    	JInternalFrame[] jif = LDatApp.getApp().getAllInternalFrames();

    	JInternalFrame selected = null;

    	for ( int i=0; i<jif.length; i++)
    	{
    		if (jif[i].isVisible() )
    		{
    			selected = jif[i];
    			break;
    		}
    	}

    	if (selected!=null)
    	{


    		Object o = selected.getContentPane();

    		if (o instanceof ProductSceneView) {
    			sceneView = (ProductSceneView) o;

    		}

    	}
    	return sceneView;
	}
      
    

    /**
     * With no selected scene view nothing is attached, so clicks have no effect until a scene-view
     * frame is activated.
     */
    public void init()
    {
    	currSceneView = VisatApp.getApp().getSelectedProductSceneView();
    	
    	if ( currSceneView != null )
    	{
    		currSceneView.addPixelPositionListener(coordListener);
            
    		currProduct = currSceneView.getProduct();
    		
    		
    		currSceneView.getLayerCanvas().addMouseListener(ml);
    		
    		
    		
    	}
    }
    
    
    /**
     * Converts the clicked pixel to full-resolution image coordinates, then to map coordinates,
     * queries features there and updates the panel; returns early, leaving the panel as it was,
     * when geocoding, the map transform or the geometry schema is missing.
     */
    private void updatePosition()  
    {
		// The +0.5 targets the pixel centre; going through model space and back with the
		// level-zero transform rescales a pixel from level curLevel, so if level 1 halves
		// resolution, pixel (10,4) becomes about (21,9).
		AffineTransform i2mTransform = currSceneView.getBaseImageLayer().getImageToModelTransform(curLevel);
		Point2D modelP = i2mTransform.transform(new Point2D.Double(viewX+
		    		0.5, viewY+
																	0.5), null);
		AffineTransform m2iTransform = currSceneView.getBaseImageLayer().getModelToImageTransform(); 
		
		Point2D levelZeroP = m2iTransform.transform(modelP, null);
									
		
		System.out.println("Coordonate Imagine: "+levelZeroP.getX()+":"+levelZeroP.getY());
		
		GeoCoding gc = currSceneView.getProduct().getGeoCoding();
	    
	    if (gc==null)
	    	return;
	    
	    currSceneView.getViewport();
	    
	    
	    AffineTransform model2imageTransform = null;
	    
	    try {
	        model2imageTransform = ImageManager.getImageToModelTransform(gc).createInverse();
	    } catch (NoninvertibleTransformException e) {
	        e.printStackTrace();
	    }
	    
	    
	    AffineTransform image2mapTransform = null;
	    
	    try {
	    	
	        // A map transform that is not affine fails the cast, which is caught, and the method
	        // returns.
	        image2mapTransform = (AffineTransform) gc.getImageToMapTransform();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return;
	    }
	
	     Point2D mapPoint = image2mapTransform.transform(levelZeroP, null);
	     
	     
	     System.out.println("Coordonate Teren: "+ mapPoint.getX()+":"+mapPoint.getY());
	     
	     SimpleFeatureAttributeEditor sf = null;
	     
	     FeatureCollection selectedFeatures = null;
	     
	     MapLayer originalLayer= null ;
	     if (currSceneView != null ) {
	             // The selected product of the view is used rather than the one stored by init.
	             currProduct = currSceneView.getSelectedProduct();
	             if ( currProduct != null )
	            	 System.out.println("FeatureInfo theme :"+currProduct.getName());
	     }
	     try {
	    	 
	    	 Layer pn = null;
		     FeatureDataLayer fdl = null;
		      
		     // Only the first entry of the feature data group is queried.
		     if (currProduct!=null && currProduct.getFeatureDataGroup().size()>0) {
		    		currProduct.getGeoCoding();
			        originalLayer = ((FeatureData)currProduct.getFeatureDataGroup().get(0)).getLayer();
			        
			        // The 0.01 is replaced inside grabFeaturesInBoundingBox by a size chosen from
			        // the map unit.
			        selectedFeatures = grabFeaturesInBoundingBox(gc.getMapCRS(),originalLayer, mapPoint.getX(), mapPoint.getY(), 0.01);
			        if (selectedFeatures == null)
			        	return;
			        
			        if ( selectedFeatures.size()>0 ){
			        		// With several matches the first in collection order wins; it is then
			        		// fetched again by ID from the full layer for the editor.
			        		SimpleFeature[] fc = (SimpleFeature[])selectedFeatures.toArray(new SimpleFeature[0]);
			        		SimpleFeature featureToEdit = getFeature(fc[0].getID(), originalLayer);			        				        					 
			        		sf = new SimpleFeatureAttributeEditor(featureToEdit,originalLayer);
			        
					        // The panel is changed here and repainted later on the event thread
					        // through updateUI.
					        panel.removeAll();
					        panel.add(sf);
					        
					        SwingUtilities.invokeLater(new Runnable() {					
								public void run() {					
									panel.updateUI();					
								}
							});
			        }
			        else {
			       
			        	panel.removeAll();
				        panel.add(labelNoFeatureWarning);
				        
				        SwingUtilities.invokeLater(new Runnable() {					
							public void run() {					
								panel.updateUI();					
							}
						});
			        }
		    	}
		     	 else {
					 
					        panel.removeAll();
					        panel.add(labelNoLayerWarning);
					        
					        SwingUtilities.invokeLater(new Runnable() {					
								public void run() {					
									panel.updateUI();					
								}
							});
		     	 }
		    		
							

	     }
		 catch (Exception e) {

	           // Query and editor errors are printed and not rethrown.
	           e.printStackTrace();
	     }	    
	}
    
    /**
     * Reads every feature of the layer and returns the first whose ID equals featureID ignoring
     * case; returns null when none matches or reading fails.
     */
    SimpleFeature getFeature(String featureID,MapLayer dataLayer){
    	
    	
    	SimpleFeature result =null;
    	
    	try {
    		SimpleFeature[] fc = dataLayer.getFeatureSource().getFeatures().toArray(new SimpleFeature[0]);
    		
    		int len = fc.length;
    		int i;
    		for ( i=0;i<len;i++) {
    			if ( fc[i].getID().equalsIgnoreCase(featureID) ){  
    				result = fc[i];
    				
    				break;
    			}
    		}
				 			
    			
    		
    		
    	} catch (IOException e) {
			
			e.printStackTrace();
			
			return null;
		}
    	
    	
    	
		return result;
    }
    
   
    /**
     * Builds a square of side queryDistance around (x1,y1) in the map CRS, transforms it into the
     * layer's CRS, and runs a filter on the layer; returns null when the schema has no geometry.
     */
    FeatureCollection grabFeaturesInBoundingBox(CoordinateReferenceSystem mapCRS,MapLayer queryLayer, double x1, double y1,double queryDist_) throws Exception{
    	double queryDistance = queryDist_;
    	
		FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);

		FeatureType schema = queryLayer.getFeatureSource().getSchema();
		if (schema.getGeometryDescriptor()==null)
			return null;
		
		// The fully qualified geometry class name decides below which filter is used.
		String numeGeom = schema.getGeometryDescriptor().getType().getBinding().getName();
		
		System.out.println("Numele geometriei: "+numeGeom);
				
		// what is the name of the source's geometry attribute?
		String geometryPropertyName =  schema.getGeometryDescriptor().getLocalName();
				

		// what is the CRS of the source layer?
		CoordinateReferenceSystem queryLayerCRS = schema.getGeometryDescriptor().getCoordinateReferenceSystem();
		
		// The unit of the first map axis picks the box size: "m" gives 150, anything else 0.05; a
		// click at (1000,2000) in metres queries x 925 to 1075 and y 1925 to 2075.
		String um = mapCRS.getCoordinateSystem().getAxis(0).getUnit().toString();
		System.out.println("Unitatea de masura este: "+um);
		
		// query box size depends on the map unit: metres or degrees
		if (um.equalsIgnoreCase("m"))
			queryDistance=150;
		else
			queryDistance=0.05;
		
		// Lenient mode lets the transform be found even when datum shift information is missing.
		MathTransform screen2world = CRS.findMathTransform(mapCRS,queryLayerCRS, true);
		Envelope bbox = new Envelope(x1 - (queryDistance /2), x1 + (queryDistance /2), y1 - (queryDistance /2), y1 + (queryDistance /2));
		// The result encloses the transformed box, so it can be larger than the original square
		// when the CRS differs.
		Envelope transformedBBox = JTS.transform(bbox, screen2world);

		System.out.println("MapCRS   : "+ mapCRS.getCoordinateSystem().getName());
		System.out.println("LayerCRS : "+ queryLayerCRS.getCoordinateSystem().getName());
		
		System.out.println(transformedBBox.getMinX());
		System.out.println(transformedBBox.getMinY());
		System.out.println(transformedBBox.getMaxX());
		System.out.println(transformedBBox.getMaxY());

		Filter f;
		if ( numeGeom.equalsIgnoreCase("com.vividsolutions.jts.geom.Polygon") || numeGeom.equalsIgnoreCase("com.vividsolutions.jts.geom.MultiPolygon") )
		{
			// polygons are matched by the centre point of the query box
			DirectPosition2D pos2D = new DirectPosition2D(queryLayerCRS,transformedBBox.centre().x,transformedBBox.centre().y);
			// Only the x and y of pos2D are used; the point is built without a CRS.
			Point point = new GeometryFactory().createPoint(new Coordinate(pos2D.x, pos2D.y));
			f= ff.intersects(ff.property(geometryPropertyName), ff.literal(point));
			
			System.out.println("filter BBox Poly");
		}
		else
		{
			// Non-polygon layers match any geometry whose bounds meet the whole transformed box,
			// so points and lines near the click are found.
			f = ff.bbox(ff.property(geometryPropertyName), 
					transformedBBox.getMinX(),
					transformedBBox.getMinY(),
					transformedBBox.getMaxX(),
					transformedBBox.getMaxY(), "Test");
			System.out.println("filter BBox");
		}
		
		FeatureCollection result = null;
		result = (FeatureCollection) queryLayer.getFeatureSource().getFeatures(f);
		
		return result;
}
    
/**
 * Only activation is handled; a frame whose content pane is a scene view becomes the target of the
 * tool.
 */
private class ProductSceneViewListener implements InternalFrameListener {

        public void internalFrameActivated(InternalFrameEvent e) {

            JInternalFrame frame = e.getInternalFrame();

            Object o = frame.getContentPane();
                        
            if (o instanceof ProductSceneView) 
            {
            	// Without detaching first, the old view would keep sending clicks and positions to
            	// this tool.
            	disposeSceneView();
            	currSceneView = (ProductSceneView) o;
            	init();          			
            }                
        }

        public void internalFrameOpened(InternalFrameEvent e) {

        }

        public void internalFrameClosed(InternalFrameEvent e) {

        }

        public void internalFrameClosing(InternalFrameEvent e) {

        }

        public void internalFrameIconified(InternalFrameEvent e) {

        }

        public void internalFrameDeiconified(InternalFrameEvent e) {

        }

        public void internalFrameDeactivated(InternalFrameEvent e) {

        }
 
    }

   /**
    * Stores coordinates whatever pixelPosValid says; pixelPosNotAvailable keeps the last stored
    * values.
    */
   private class PixelCoordsListener implements PixelPositionListener {

        public void pixelPosChanged(ImageLayer baseImageLayer, int pixelX,
                                    int pixelY, int currentLevel,
                                    boolean pixelPosValid, MouseEvent e) {

            viewX = pixelX;
            viewY = pixelY;
            curLevel = currentLevel;
        }

        public void pixelPosNotAvailable() {

        }
    }
   
   /**
    * Only clicks matter; the feature query runs on the thread that delivers the click.
    */
   private class FIMouseListener implements MouseListener {

	   	public void mouseClicked(MouseEvent e) {

	   		updatePosition();
	         			   			
	   	}

	   	public void mouseEntered(MouseEvent e) {

	   	}

	   	public void mouseExited(MouseEvent e) {

	   	}

	   	public void mousePressed(MouseEvent e) {

	   	}

	   	public void mouseReleased(MouseEvent e) {

	   	}


   }
    
    
}
