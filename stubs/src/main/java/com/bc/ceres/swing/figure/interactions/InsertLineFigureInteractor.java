package com.bc.ceres.swing.figure.interactions;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import com.bc.ceres.swing.figure.AbstractInteractor;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import org.esa.beam.framework.ui.product.ProductSceneView;

/**
 * Stand-in for the framework's tool that draws straight lines: a line from where the mouse is
 * pressed to where it is released becomes a feature of the vector data node of the view's
 * selected layer.
 */
public class InsertLineFigureInteractor extends AbstractInteractor {

    private Point2D start;

    @Override
    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        ProductSceneView view = (ProductSceneView) SwingUtilities.getAncestorOfClass(ProductSceneView.class, event.getComponent());
        start = view != null ? view.getViewport().getViewToModelTransform().transform(event.getPoint(), null) : null;
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        ProductSceneView view = (ProductSceneView) SwingUtilities.getAncestorOfClass(ProductSceneView.class, event.getComponent());
        if (view == null || start == null) {
            return;
        }
        Point2D end = view.getViewport().getViewToModelTransform().transform(event.getPoint(), null);
        if (!end.equals(start)) {
            InsertMultiPointFigureInteractor.insertFigure(view, new GeometryFactory().createLineString(new Coordinate[]{
                    new Coordinate(start.getX(), start.getY()), new Coordinate(end.getX(), end.getY())}));
        }
        start = null;
    }
}
