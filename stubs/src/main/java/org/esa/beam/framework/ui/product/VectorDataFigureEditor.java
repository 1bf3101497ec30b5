package org.esa.beam.framework.ui.product;

import java.awt.Rectangle;

import com.bc.ceres.grender.Viewport;
import com.bc.ceres.swing.figure.FigureEditor;

/**
 * Stand-in for the framework's figure editor of a scene view: its viewport; figures are selected
 * by clicking them, so there is no selection rectangle.
 */
public class VectorDataFigureEditor implements FigureEditor {

    private final ProductSceneView view;

    public VectorDataFigureEditor(ProductSceneView view) {
        this.view = view;
    }

    public Viewport getViewport() {
        return view.getViewport();
    }

    /** Always null: the selection tool selects by click only. */
    public Rectangle getSelectionRectangle() {
        return null;
    }
}
