package com.bc.ceres.swing.figure.interactions;

/**
 * Stand-in for the framework's ellipse drawing tool: the ellipse inside the box dragged open
 * becomes a polygon feature of the vector data node of the view's selected layer.
 */
public class InsertEllipseFigureInteractor extends InsertRectangleFigureInteractor {

    @Override
    protected boolean isEllipse() {
        return true;
    }
}
