package com.bc.ceres.swing.figure.interactions;

/**
 * Stand-in for the framework's line drawing tool.
 */
public class InsertPolylineFigureInteractor extends InsertMultiPointFigureInteractor {

    public InsertPolylineFigureInteractor() {
        super(false);
    }
}
