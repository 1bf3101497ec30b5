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
 * Stand-in for the framework's point drawing tool: a click adds a point at that place as a feature
 * of the vector data node of the view's selected layer.
 */
public class InsertPointFigureInteractor extends AbstractInteractor {

    @Override
    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        ProductSceneView view = (ProductSceneView) SwingUtilities.getAncestorOfClass(ProductSceneView.class, event.getComponent());
        if (view != null && SwingUtilities.isLeftMouseButton(event)) {
            Point2D p = view.getViewport().getViewToModelTransform().transform(event.getPoint(), null);
            InsertMultiPointFigureInteractor.insertFigure(view,
                    new GeometryFactory().createPoint(new Coordinate(p.getX(), p.getY())));
        }
    }
}
