package com.bc.ceres.swing.figure.interactions;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import com.bc.ceres.glayer.swing.LayerCanvas;
import com.bc.ceres.grender.Rendering;
import com.bc.ceres.swing.figure.AbstractInteractor;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import org.esa.beam.framework.datamodel.PlainFeatureFactory;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.product.VectorDataLayer;
import org.esa.beam.visat.VisatApp;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.opengis.feature.simple.SimpleFeature;

/**
 * Stand-in for the framework's tool that draws a polygon or a line: each click adds a point, a
 * double-click ends the figure, which becomes a feature of the vector data node of the view's
 * selected layer (see insertFigure).
 */
public class InsertMultiPointFigureInteractor extends AbstractInteractor {

    private final boolean polygonal;
    private final List<Point2D> points = new ArrayList<Point2D>();
    private Point2D current;
    private LayerCanvas canvas;
    private final LayerCanvas.Overlay overlay = new LayerCanvas.Overlay() {
        public void paintOverlay(LayerCanvas c, Rendering rendering) {
            Path2D path = new Path2D.Double();
            for (Point2D p : points) {
                if (path.getCurrentPoint() == null) {
                    path.moveTo(p.getX(), p.getY());
                } else {
                    path.lineTo(p.getX(), p.getY());
                }
            }
            if (current != null && path.getCurrentPoint() != null) {
                path.lineTo(current.getX(), current.getY());
            }
            Graphics2D g = rendering.getGraphics();
            g.setColor(Color.WHITE);
            g.setStroke(new BasicStroke(1.5f));
            g.draw(rendering.getViewport().getModelToViewTransform().createTransformedShape(path));
        }
    };

    public InsertMultiPointFigureInteractor(boolean polygonal) {
        this.polygonal = polygonal;
    }

    @Override
    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        // Unlike the library's interactor, which works through the figure editor of the view it
        // gets the event from and inserts a figure there, this stub needs a ProductSceneView
        // ancestor and writes a feature straight into a vector data node.
        ProductSceneView view = (ProductSceneView) SwingUtilities.getAncestorOfClass(ProductSceneView.class, event.getComponent());
        if (view == null || !SwingUtilities.isLeftMouseButton(event)) {
            return;
        }
        if (canvas != view.getLayerCanvas()) {
            points.clear();
            canvas = view.getLayerCanvas();
            canvas.addOverlay(overlay);
        }
        Point2D point = view.getViewport().getViewToModelTransform().transform(event.getPoint(), null);
        if (points.isEmpty() || !point.equals(points.get(points.size() - 1))) {
            points.add(point);
        }
        if (event.getClickCount() > 1) {
            finish(view);
        }
        view.getLayerCanvas().repaint();
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        if (canvas != null && !points.isEmpty()) {
            current = canvas.getViewport().getViewToModelTransform().transform(event.getPoint(), null);
            canvas.repaint();
        }
    }

    private void finish(ProductSceneView view) {
        List<Point2D> figurePoints = new ArrayList<Point2D>(points);
        points.clear();
        current = null;
        canvas.removeOverlay(overlay);
        canvas = null;
        if (figurePoints.size() < (polygonal ? 3 : 2)) {
            return;
        }
        Coordinate[] coordinates = new Coordinate[figurePoints.size() + (polygonal ? 1 : 0)];
        for (int i = 0; i < coordinates.length; i++) {
            Point2D p = figurePoints.get(i % figurePoints.size());
            coordinates[i] = new Coordinate(p.getX(), p.getY());
        }
        GeometryFactory factory = new GeometryFactory();
        insertFigure(view, polygonal ? factory.createPolygon(factory.createLinearRing(coordinates), null)
                : factory.createLineString(coordinates));
    }

    /**
     * Adds the geometry, in model coordinates, as a feature to the vector data node of the view's
     * selected layer. When that is no vector data layer, the node is the product's "geometry" node
     * (made on the first figure, its features in the product's map coordinates), whose layer is
     * then selected.
     */
    static void insertFigure(ProductSceneView view, Geometry geometry) {
        Product product = view.getProduct();
        if (!(view.getSelectedLayer() instanceof VectorDataLayer) && product != null) {
            if (product.getVectorDataGroup().get("geometry") == null) {
                product.getVectorDataGroup().add(new VectorDataNode("geometry", PlainFeatureFactory.createDefaultFeatureType(
                        product.getGeoCoding() != null ? product.getGeoCoding().getMapCRS() : null)));
            }
            view.selectVectorDataLayer(product.getVectorDataGroup().get("geometry"));
        }
        if (!(view.getSelectedLayer() instanceof VectorDataLayer)) {
            return;
        }
        VectorDataNode node = ((VectorDataLayer) view.getSelectedLayer()).getVectorDataNode();
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(node.getFeatureType());
        builder.set(node.getFeatureType().getGeometryDescriptor().getLocalName(),
                ((VectorDataLayer) view.getSelectedLayer()).toNode(geometry));
        SimpleFeature feature = builder.buildFeature(null);
        node.getFeatureCollection().add(feature);
        node.fireFeaturesChanged(feature);
        VisatApp.getApp().updateState();
    }
}
