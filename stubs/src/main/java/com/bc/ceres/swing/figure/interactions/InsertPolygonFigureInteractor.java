package com.bc.ceres.swing.figure.interactions;

/**
 * Stand-in for the framework's polygon drawing tool.
 */
public class InsertPolygonFigureInteractor extends InsertMultiPointFigureInteractor {

    public InsertPolygonFigureInteractor() {
        super(true);
    }
}
