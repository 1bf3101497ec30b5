/*
 * Looks up vector features at a map position in the first feature data layer of the selected
 * product. startFeatureInfo re-registers a PixelCoordsListener on the visible scene view, and that
 * listener stores each mouse pixel position in viewX and viewY. It then treats the stored viewX
 * and viewY as image coordinates, converts them to map coordinates with the geocoding's
 * image-to-map transform and passes them to grabFeaturesInBoundingBox. That method queries the
 * layer with a GeoTools bbox filter in the layer's own CRS, and the first feature found is wrapped
 * in a SimpleFeatureInfo. Each run uses the position recorded before it, which is 0,0 on the first
 * run.
 */
package org.esa.leoworks.ldat.actions;

import com.bc.ceres.glayer.support.ImageLayer;
import com.bc.ceres.grender.Viewport;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import javax.swing.JInternalFrame;

import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.GeoCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.PixelPositionListener;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.jai.ImageManager;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.commands.processing.SimpleFeatureInfo;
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

public class FeatureInfoAction extends ExecCommand {

    /**
     * Kept between runs so the next call can detach the listener from the view it was added to.
     */
    PixelCoordsListener coordListener;
    ProductSceneView currSceneView;
    Product currProduct;
    /**
     * Last pixel position reported by the listener, in image coordinates of the base layer; read
     * by startFeatureInfo.
     */
    public int viewX;
    public int viewY;

    @Override
    public void actionPerformed(final CommandEvent event) {
                  startFeatureInfo();
              }

    public void updateState(final CommandEvent event) { }

    private void startFeatureInfo() {
        // Detaching the previous listener first keeps at most one listener of this action
        // registered.
        if (coordListener != null && currSceneView != null) {
            currSceneView.removePixelPositionListener(coordListener);
        }
        coordListener = new PixelCoordsListener();
        coordListener.parent = this;
        currSceneView = getCurrentProductSceneView();
        // When no visible frame holds a scene view, nothing is registered and no query runs,
        // though the old listener has already been removed.
        if (currSceneView == null) {
            return;
        }

        currSceneView.addPixelPositionListener(coordListener);
        currProduct = LDatApp.getApp().getSelectedProduct();
        // The geocoding comes from the view's product, while the feature layer further down comes
        // from the selected product.
        final GeoCoding gc = currSceneView.getVisibleProductNode().getProduct().getGeoCoding();
        Point2D.Double viewPoint = new Point2D.Double();
        viewPoint.setLocation(viewX, viewY);
        Viewport viewport = currSceneView.getViewport();

        AffineTransform view2modelTransform = viewport.getViewToModelTransform();
        AffineTransform model2imageTransform = null;
        try {
            model2imageTransform = ImageManager.getImageToModelTransform(gc).createInverse();
        } catch (NoninvertibleTransformException e) {
            e.printStackTrace();
        }
        // The cast requires the image-to-map transform to be an AffineTransform; any other kind
        // throws ClassCastException outside the try block.
        AffineTransform image2mapTransform = (AffineTransform) gc.getImageToMapTransform();

        // For example, an image-to-map transform with 30 map units per pixel in x and an x origin
        // of 500000 maps pixel x 10 to 500300.
        final Point2D mapPoint = image2mapTransform.transform(viewPoint, null);


        SimpleFeatureInfo sf = null;
           FeatureCollection selectedFeatures = null;
           try {

           currProduct.getGeoCoding();

           // Only the first entry of the feature data group is queried; an empty group or any
           // other exception in this block is caught below and only printed.
           MapLayer vectorDataLayer = ((FeatureData) currProduct.getFeatureDataGroup().get(0)).getLayer();

           // The query box is 0.00000001 map units wide on each axis from the point, so it finds
           // features whose geometry intersects a tiny box at that point.
           selectedFeatures = grabFeaturesInBoundingBox(gc.getMapCRS(),
                                                                       vectorDataLayer,
                                                                       mapPoint.getX(),
                                                                       mapPoint.getY(),
                                                                       0.00000001);
           if (selectedFeatures.size() > 0) {

               if (sf == null) {
                   // sf is a local set to null just above, so the constructor branch is taken,
                   // using the first feature in the collection's iteration order.
                   sf = new SimpleFeatureInfo((SimpleFeature) selectedFeatures.toArray()[0]);
               } else {
                   sf.setInspectedFeature((SimpleFeature) selectedFeatures.toArray()[0]);
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       }



    }

     /**
      * Returns the scene view of the first visible internal frame in the order the application
      * lists them; later visible frames are never checked, and the result is null when none is
      * visible or its content pane is not a ProductSceneView.
      */
     public ProductSceneView getCurrentProductSceneView(){
                              ProductSceneView sceneView = null;

                              JInternalFrame[] frames = LDatApp.getApp().getAllInternalFrames();
                              JInternalFrame selected = null;
                              for( int i=0; i<frames.length; i++ ){
                                if(frames[i].isVisible())
                                {
                                  selected = frames[i];
                                  System.out.println("IF:"+selected.getTitle());
                                  break;
                                }
                              }
                              if(selected!=null)
                              {
                                 Object object = selected.getContentPane();
                                 if(object instanceof ProductSceneView){
                                   sceneView = (ProductSceneView)object;
                                 }
                              }
                              return sceneView;
                          }

    /**
     * Only records coordinates into the parent action and does not start a query itself.
     */
    private class PixelCoordsListener implements PixelPositionListener {
        public FeatureInfoAction parent;
        /**
         * Called if a pixel below mouse cursor changed.
         *
         * @param baseImageLayer the level zero image layer. All pixel position values are in image coordinates of this
         *                       layer.
         * @param pixelX         the x position in image coordinates
         * @param pixelY         the y position in image coordinates
         * @param currentLevel   the current zoom level. The level is needed for "old" multi-level image layers to
         *                       compute the correct pixel value.
         * @param pixelPosValid  <code>true</code> if the position is valid, the parameter is omitted otherwise
         * @param e              the original {@code MouseEvent} which caused this methode to be called.
         */
        public void pixelPosChanged(ImageLayer baseImageLayer, int pixelX, int pixelY, int currentLevel, boolean pixelPosValid, MouseEvent e) {
            System.out.println("Coordonate Mouse: ");
            // The position is stored even when pixelPosValid is false.
            parent.viewX = pixelX;
            parent.viewY = pixelY;
        }

        /**
         * Called if a pixel to which mouse cursor points is not available.
         */
        public void pixelPosNotAvailable() {
        }
    }

    /**
     * Builds an envelope from (x1, y1) to (x1 + queryDistance, y1 + queryDistance) in mapCRS,
     * reprojects it into the CRS of the layer's geometry, and returns the layer features whose
     * geometry property passes a bbox filter on that envelope. Any failure in the CRS lookup, the
     * transform or the feature source is thrown to the caller.
     */
    FeatureCollection grabFeaturesInBoundingBox(CoordinateReferenceSystem mapCRS, MapLayer queryLayer,
                                                double x1,
                                                double y1,
                                                double queryDistance) throws Exception {

        FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);

        // transform the query box into the layer's CRS
        FeatureType schema = queryLayer.getFeatureSource().getSchema();
        String geometryPropertyName = schema.getGeometryDescriptor().getLocalName();
        CoordinateReferenceSystem queryLayerCRS = schema.getGeometryDescriptor().getCoordinateReferenceSystem();
        // Passing true makes the lookup lenient, so a transform is still found when datum shift
        // information is missing, at some loss of accuracy.
        MathTransform screen2world = CRS.findMathTransform(mapCRS, queryLayerCRS, true);
        Envelope bbox = new Envelope(x1, x1 + queryDistance, y1, y1 + queryDistance);
        // JTS.transform returns an envelope that covers the reprojected box, which may be somewhat
        // larger than the exact transformed shape.
        Envelope transformedBBox = JTS.transform(bbox, screen2world);

        // define the spatial filter
        Filter filter = ff.bbox(ff.property( geometryPropertyName), transformedBBox.getMinX(), transformedBBox.getMinY(),
                                transformedBBox.getMaxX(), transformedBBox.getMaxY(), "Test" );

        // submit the query
        FeatureCollection result = null;
        result = queryLayer.getFeatureSource().getFeatures(filter);
        return result;
    }

}
