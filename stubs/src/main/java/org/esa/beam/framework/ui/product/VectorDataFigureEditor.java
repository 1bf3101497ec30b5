package org.esa.beam.framework.ui.product;

import java.awt.Rectangle;
import java.util.ArrayList;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.grender.Viewport;
import com.bc.ceres.swing.figure.AbstractShapeFigure;
import com.bc.ceres.swing.figure.Figure;
import com.bc.ceres.swing.figure.FigureCollection;
import com.bc.ceres.swing.figure.FigureEditor;
import com.bc.ceres.swing.figure.FigureSelection;

import org.esa.beam.framework.datamodel.VectorDataNode;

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

    /** The figures of the view's selected vector data layer; none for other layers. */
    public FigureCollection getFigureCollection() {
        return view.getSelectedLayer() instanceof VectorDataLayer
                ? ((VectorDataLayer) view.getSelectedLayer()).getFigureCollection()
                : new FigureCollection(new ArrayList<AbstractShapeFigure>());
    }

    /** Removes the figures' features from the selected vector data layer's node. */
    public void deleteFigures(boolean undoable, Figure... figures) {
        if (view.getSelectedLayer() instanceof VectorDataLayer) {
            VectorDataNode node = ((VectorDataLayer) view.getSelectedLayer()).getVectorDataNode();
            for (Figure figure : figures) {
                if (figure instanceof SimpleFeatureFigure) {
                    node.getFeatureCollection().remove(((SimpleFeatureFigure) figure).getSimpleFeature());
                }
            }
            node.fireFeaturesChanged();
        }
    }

    /** The features selected in the view's vector data layers. */
    public FigureSelection getFigureSelection() {
        return () -> {
            for (Layer layer : view.getRootLayer().getChildren()) {
                if (layer instanceof VectorDataLayer) {
                    ((VectorDataLayer) layer).getSelectedFeatures().clear();
                }
            }
            view.getLayerCanvas().repaint();
        };
    }

    /** Always null: the selection tool selects by click only. */
    public Rectangle getSelectionRectangle() {
        return null;
    }
}
