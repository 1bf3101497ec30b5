package com.bc.ceres.swing.figure;

import java.awt.Shape;

/**
 * Stand-in for the framework's figure made of one shape.
 */
public abstract class AbstractShapeFigure implements Figure {

    /** The shape in model coordinates. */
    public abstract Shape getShape();
}
