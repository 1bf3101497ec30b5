package com.bc.ceres.swing.figure.interactions;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import com.bc.ceres.glayer.swing.LayerCanvas;
import com.bc.ceres.grender.Rendering;
import com.bc.ceres.swing.figure.AbstractInteractor;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.util.GeometricShapeFactory;

import org.esa.beam.framework.ui.product.ProductSceneView;

/**
 * Stand-in for the framework's rectangle drawing tool: the box dragged open becomes a rectangle
 * feature of the vector data node of the view's selected layer.
 */
public class InsertRectangleFigureInteractor extends AbstractInteractor {

    private Point2D start;
    private Point2D current;
    private LayerCanvas canvas;
    private final LayerCanvas.Overlay overlay = new LayerCanvas.Overlay() {
        public void paintOverlay(LayerCanvas c, Rendering rendering) {
            Graphics2D g = rendering.getGraphics();
            g.setColor(Color.WHITE);
            g.setStroke(new BasicStroke(1.5f));
            Rectangle2D box = getBox();
            g.draw(rendering.getViewport().getModelToViewTransform().createTransformedShape(isEllipse()
                    ? new Ellipse2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight()) : box));
        }
    };

    @Override
    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // Unlike the library's interactor, which gets the figure editor from the event's view and
        // inserts the rectangle or ellipse as a figure through it, this stub needs a
        // ProductSceneView ancestor and later writes a feature straight into a vector data node.
        ProductSceneView view = (ProductSceneView) SwingUtilities.getAncestorOfClass(ProductSceneView.class, event.getComponent());
        if (view != null && SwingUtilities.isLeftMouseButton(event)) {
            canvas = view.getLayerCanvas();
            start = canvas.getViewport().getViewToModelTransform().transform(event.getPoint(), null);
            current = start;
            canvas.addOverlay(overlay);
        }
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        if (canvas != null) {
            current = canvas.getViewport().getViewToModelTransform().transform(event.getPoint(), null);
            canvas.repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        if (canvas == null) {
            return;
        }
        mouseDragged(event);
        canvas.removeOverlay(overlay);
        canvas.repaint();
        canvas = null;
        Rectangle2D box = getBox();
        if (box.getWidth() > 0 && box.getHeight() > 0) {
            GeometricShapeFactory factory = new GeometricShapeFactory();
            factory.setBase(new Coordinate(box.getX(), box.getY()));
            factory.setWidth(box.getWidth());
            factory.setHeight(box.getHeight());
            if (!isEllipse()) {
                factory.setNumPoints(4);
            }
            ProductSceneView view = (ProductSceneView) SwingUtilities.getAncestorOfClass(ProductSceneView.class, event.getComponent());
            InsertMultiPointFigureInteractor.insertFigure(view, isEllipse() ? factory.createEllipse() : factory.createRectangle());
        }
    }

    /** Whether the figure is the ellipse inside the box instead of the box. */
    protected boolean isEllipse() {
        return false;
    }

    private Rectangle2D getBox() {
        Rectangle2D box = new Rectangle2D.Double(start.getX(), start.getY(), 0, 0);
        box.add(current);
        return box;
    }
}
