package com.bc.ceres.swing.figure;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's figure collection: shape figures, the last one on top.
 */
public class FigureCollection {

    private final List<AbstractShapeFigure> figures;

    public FigureCollection(List<? extends AbstractShapeFigure> figures) {
        this.figures = new ArrayList<AbstractShapeFigure>(figures);
    }

    /** All figures, the last one on top. */
    public Figure[] getFigures() {
        return figures.toArray(new Figure[0]);
    }

    /** The figures whose shapes lie inside the model shape. */
    public Figure[] getFigures(Shape shape) {
        List<Figure> inside = new ArrayList<Figure>();
        for (AbstractShapeFigure figure : figures) {
            if (shape.contains(figure.getShape().getBounds2D())) {
                inside.add(figure);
            }
        }
        return inside.toArray(new Figure[0]);
    }

    /**
     * The topmost figure at a model point: one whose area holds it, or whose outline passes
     * within three view pixels of it; null for none.
     */
    public Figure getFigure(Point2D modelPoint, AffineTransform modelToView) {
        double tolerance = 3.0 / Math.max(1e-9, Math.sqrt(Math.abs(modelToView.getDeterminant())));
        for (int i = figures.size() - 1; i >= 0; i--) {
            Shape shape = figures.get(i).getShape();
            Area outline = new Area(new BasicStroke((float) (2 * tolerance)).createStrokedShape(shape));
            if (shape.contains(modelPoint) || outline.contains(modelPoint)) {
                return figures.get(i);
            }
        }
        return null;
    }
}
