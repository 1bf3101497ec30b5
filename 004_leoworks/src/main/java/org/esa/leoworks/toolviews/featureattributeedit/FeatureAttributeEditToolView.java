/*
 * Shows the attributes of a vector feature picked by mouse click in the active product scene view.
 * PixelCoordsListener stores the last pixel position and resolution level under the mouse in
 * viewX, viewY and curLevel, and a click on the layer canvas makes FIMouseListener call
 * updatePosition, which reads them. updatePosition turns that position into map coordinates,
 * queries the last FeatureDataLayer among the view's root layers for features containing a tiny
 * box around the point, and puts an editor for the first hit into the panel. createControl must
 * run first because it creates the listeners that init registers. When another scene frame is
 * activated, the listeners are removed from the old view and added to the new one.
 */
package org.esa.leoworks.toolviews.featureattributeedit;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.ImageLayer;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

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
import org.geotools.geometry.jts.JTS;
import org.geotools.map.MapLayer;
import org.geotools.referencing.CRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.type.FeatureType;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

public class FeatureAttributeEditToolView extends AbstractToolView {
    public static final String ID = FeatureAttributeEditToolView.class.getName();

    
    /**
     * Scene view that coordListener and ml are currently registered on; disposeSceneView removes
     * them from this view, so it must be replaced only after that call.
     */
    ProductSceneView currSceneView;
    PixelCoordsListener coordListener;
    
    /**
     * Product of the current scene view, set in init and again for each feature data layer found
     * in updatePosition.
     */
    Product currProduct = null;
     
  
    InternalFrameListener internalFrameListener = null;

    /**
     * Last pixel position under the mouse, expressed at resolution level curLevel; written on
     * every mouse move and read on each click.
     */
    public int viewX;
    public int viewY; 
    public int curLevel;
    
    /**
     * Panel returned as the tool view's control; updatePosition replaces its content with a new
     * editor for each feature hit.
     */
    private JPanel panel = new JPanel();
    
    //MouseListener for the mouse click on the IF
    
    MouseListener ml = null;

    
    
    @Override
    protected JComponent createControl() {
    	// The listeners are built before init, because init adds coordListener and ml to the
    	// current scene view. The frame listener lets later frame activations move them to another
    	// view.
    	internalFrameListener = new ProductSceneViewListener();
    	coordListener = new PixelCoordsListener();
    	ml = new FIMouseListener();
    	VisatApp.getApp().addInternalFrameListener(internalFrameListener);
        init();
        return panel;
    }
    
    
    /**
     * Removes both listeners but keeps currSceneView set, so calling it twice is harmless; it does
     * nothing before any view was found.
     */
    public void disposeSceneView() {
        if (currSceneView != null) {
            currSceneView.removePixelPositionListener(coordListener);
            currSceneView.getLayerCanvas().removeMouseListener(ml);

        }
    }
    
    
    public void dispose() {
        disposeSceneView();

        VisatApp.getApp().removeInternalFrameListener(internalFrameListener);

    }

 
    /**
     * Takes the first visible internal frame in the order LDatApp returns them, not necessarily
     * the selected one. It returns null if no frame is visible or that frame's content pane is not
     * a ProductSceneView.
     */
    private ProductSceneView getCurrentProductSceneView() {
        ProductSceneView sceneView = null;
        
        JInternalFrame[] jif = LDatApp.getApp().getAllInternalFrames();
        JInternalFrame selected = null;
        for (int i = 0; i < jif.length; i++) {
            if (jif[i].isVisible()) {
                selected = jif[i];
                System.out.println("IF:"+selected.getTitle());
                break;
            }
        }
        
        if (selected != null) {
            Object o = selected.getContentPane();
            if ( o instanceof ProductSceneView) {
                sceneView = (ProductSceneView) o;
            }
        }
        return sceneView;
   }
    
    
    
    /**
     * Calls getCurrentProductSceneView and overwrites currSceneView with its result; if null,
     * nothing is registered and clicks have no effect.
     */
    public void init(){
    	
    	
        currSceneView = getCurrentProductSceneView();

        if (currSceneView != null) {
            currSceneView.addPixelPositionListener(coordListener);
            currSceneView.getLayerCanvas().addMouseListener(ml);

            currProduct = currSceneView.getProduct();
        }

    }
    
    
    /** 
     * Transforms the last pixel position under the mouse to level 0 image
     * coordinates and then to map coordinates, looks up the feature at that
     * map position in the feature data layer of the current view and shows
     * its attributes in the editor panel.
     */
    
    
    private void updatePosition() {
 
        // The 0.5 offset targets the pixel centre at level curLevel. For example, pixel (10, 20)
        // becomes (10.5, 20.5) before the transform to model coordinates.
        AffineTransform i2mTransform = currSceneView.getBaseImageLayer().getImageToModelTransform(curLevel);
        Point2D modelP = i2mTransform.transform(new Point2D.Double(viewX+0.5, viewY+0.5),null);
    
        // Without a level argument the transform goes back to level 0 image coordinates, which the
        // geocoding's image-to-map transform expects.
        AffineTransform m2iTransform =  currSceneView.getBaseImageLayer().getModelToImageTransform();
        Point2D levelZeroP = m2iTransform.transform(modelP, null);   
        System.out.println("Coordonate Imagine: "+ levelZeroP.getX()+":"+levelZeroP.getY());        		

  
        GeoCoding gc = currSceneView.getVisibleProductNode().getProduct().getGeoCoding();
        // Without a geocoding there are no map coordinates to query with, so the panel is left
        // unchanged.
        if (gc == null) {
            return;
        }
        currSceneView.getViewport();
        AffineTransform model2imageTransform = null;
        try {
            model2imageTransform = ImageManager.getImageToModelTransform(gc).createInverse();
        } catch (NoninvertibleTransformException e) {
            e.printStackTrace();
        }
        // The cast requires the geocoding's image-to-map transform to be affine; mapPoint is then
        // in the geocoding's map CRS, the CRS passed to the query below.
        AffineTransform image2mapTransform = (AffineTransform) gc.getImageToMapTransform();	
					
        Point2D mapPoint = image2mapTransform.transform(levelZeroP, null);
        System.out.println("Coordonate Teren: "+ mapPoint.getX()+":"+mapPoint.getY());		        
        SimpleFeatureAttributeEditor sf = null;
        FeatureCollection selectedFeatures = null;
        Product featureProduct = null;
        try{
            Layer pn=null; FeatureDataLayer fdl=null;
            // fdl is overwritten for each FeatureDataLayer among the root's direct children, so
            // when there are several, the last one is queried.
            for (int i=0; i< currSceneView.getRootLayer().getChildren().size(); i++){
                pn = (Layer)currSceneView.getRootLayer().getChildren().get(i);

                if (pn instanceof FeatureDataLayer){
                    fdl = (FeatureDataLayer) pn; //instance of feature data layer

                    featureProduct =  VisatApp.getApp().getProductManager().getProduct(fdl.getName());
                    currProduct = currSceneView.getProduct();


                }
                System.out.println(pn);

            }

            if(fdl!=null){
                currProduct.getGeoCoding();
                MapLayer vectorDataLayer = fdl.getMapLayer();

                // Queries with a square of side 0.001 map units centred on the clicked map point.
                selectedFeatures = grabFeaturesInBoundingBox(gc.getMapCRS(), vectorDataLayer, mapPoint.getX(),mapPoint.getY(), 0.001);

                // Only the first feature of the result is shown; with no hit, the previous editor
                // stays in the panel.
                if(selectedFeatures.size() > 0){
                    SimpleFeature[] fc = (SimpleFeature[]) selectedFeatures.toArray(new SimpleFeature[0]);  

                    System.out.println(fc[0]);

                    // Fetches the feature with the same ID, compared case-insensitively, from the
                    // layer's full feature set. The editor therefore works on that instance rather
                    // than on the query result.
                    SimpleFeature featureToEdit = getFeature(fc[0].getID(),vectorDataLayer);

                    // No original layer is given, so edits are written only to featureToEdit.
                    sf = new SimpleFeatureAttributeEditor(featureToEdit);
                    panel.removeAll();
                    panel.add(sf);
                    // updateUI is queued on the event dispatch thread so the panel is repainted
                    // after removeAll and add.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            panel.updateUI();
                        }
                    });							
                }
            }

        }
        catch(Exception e){e.printStackTrace();}   
    }

    
    /**
     * Loads every feature of the layer into an array and scans it linearly. It returns the first
     * feature whose ID matches, ignoring case, or null if there is no match or reading fails.
     */
    SimpleFeature getFeature(String featureID,MapLayer dataLayer){
    	SimpleFeature result=null;
    	try {
			SimpleFeature fc[] = dataLayer.getFeatureSource().getFeatures().toArray(new SimpleFeature[0]);  
			
            int len = fc.length;
            for (int i=0;i<len;i++)
            {
            	if (fc[i].getID().equalsIgnoreCase(featureID)){
            		result=fc[i];
            		break;
            	}
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
		return result;
    }
    
    
    /**
     * Builds a square of side queryDistance centred on (x1, y1) in mapCRS, transforms it into the
     * layer geometry's CRS, and returns the features whose geometry contains that box. For
     * example, x1 = 100 and queryDistance = 0.001 give x from 99.9995 to 100.0005.
     */
    FeatureCollection grabFeaturesInBoundingBox(CoordinateReferenceSystem mapCRS,MapLayer queryLayer,double x1,double y1,double queryDistance) throws Exception{
    	FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2( null );
    	
    	FeatureType schema = queryLayer.getFeatureSource().getSchema();
		String numeGeom=schema.getGeometryDescriptor().getType().getClass().getName();
		System.out.println("Numele geometriei: "+numeGeom);
		String geometryPropertyName = schema.getGeometryDescriptor().getLocalName();
		
		CoordinateReferenceSystem queryLayerCRS = schema.getGeometryDescriptor().getCoordinateReferenceSystem();
		// The lenient flag set to true lets the CRS lookup succeed even when no exact datum shift
		// between the two CRSs is available.
		MathTransform screen2world = CRS.findMathTransform(mapCRS, queryLayerCRS, true);
		Envelope bbox = new  Envelope(
		            x1 - queryDistance/2.0, 
		            x1 + queryDistance/2.0, 
		            y1 - queryDistance/2.0, 
		            y1 + queryDistance/2.0  );

		Envelope transformedBBox = JTS.transform( bbox, screen2world );
		// A contains test keeps only geometries that enclose the whole box, so the click must fall
		// inside a feature's geometry.
		Filter filter = ff.contains(ff.property( geometryPropertyName ),ff.literal(transformedBBox  ));
    	FeatureCollection result = null;
    	
    	result = queryLayer.getFeatureSource().getFeatures( filter );
    	    	     
		return result;
    }
    
	/**
	 * Reacts only to frame activation. The other callbacks are empty, so closing a frame does not
	 * unregister its listeners.
	 */
	private class ProductSceneViewListener implements InternalFrameListener {

        public void internalFrameOpened(InternalFrameEvent e) {
        }

        public void internalFrameClosing(InternalFrameEvent e) {
        }

        public void internalFrameClosed(InternalFrameEvent e) {
        }

        public void internalFrameIconified(InternalFrameEvent e) {
        }

        public void internalFrameDeiconified(InternalFrameEvent e) {
        }

        public void internalFrameActivated(InternalFrameEvent e) {
            JInternalFrame frame = e.getInternalFrame();
            Object o = frame.getContentPane();
            if ( o instanceof ProductSceneView) {
                // Listeners come off the old view before the switch. init then looks the view up
                // again among the visible frames and registers on the one it finds.
                disposeSceneView();
                currSceneView = (ProductSceneView) o;
                init();
            }
        }

        public void internalFrameDeactivated(InternalFrameEvent e) {
        }

	}
  
	/**
	 * Stores the position on every move whether or not pixelPosValid is set; pixelPosNotAvailable
	 * keeps the last stored values.
	 */
	private class PixelCoordsListener implements PixelPositionListener {

        public void pixelPosChanged(ImageLayer baseImageLayer, int pixelX, int pixelY, int currentLevel, boolean pixelPosValid, MouseEvent e) {
            viewX = pixelX;
            viewY = pixelY;
            curLevel = currentLevel;
        }

        public void pixelPosNotAvailable() {
        }
	}
	
	
	/**
	 * Only a completed click triggers the lookup; press, release, enter and exit are ignored.
	 */
	private class FIMouseListener implements MouseListener{

		public void mouseClicked(MouseEvent e){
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
