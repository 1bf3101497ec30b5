/*
 * Zooms the selected scene view to the bounds of its selected layer, plus a margin. The
 * constructor registers the instance with the command manager unless a command with the same id
 * already exists. updateState enables the command only when a scene view with a selected layer
 * exists, and actionPerformed does the zoom.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.grender.Viewport;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.esa.beam.framework.ui.AppContext;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;

public class ZoomToLayerCommand extends ExecCommand {

    private final AppContext appContext;

    public ZoomToLayerCommand() {

        this.setLargeIcon(UIUtils.loadImageIcon("icons/ZoomTo24.gif"));
        this.appContext = VisatApp.getApp();

        // Only the first instance with this id is added to the command manager.
        if (VisatApp.getApp().getCommandManager().getCommand(this.getCommandID()) == null) {
            VisatApp.getApp().getCommandManager().addCommand(this);
        }
    }

    public void updateState(final CommandEvent event) {


        this.setEnabled(true);

        if (VisatApp.getApp().getSelectedProductSceneView() == null) {
            this.setEnabled(false);
            return;

        } else if (VisatApp.getApp().getSelectedProductSceneView() != null) {
            if (VisatApp.getApp().getSelectedProductSceneView().getSelectedLayer() != null) {
                return;
            }
        }

        this.setEnabled(false);
    }

    @Override
    public void actionPerformed(final CommandEvent e) {
        final ProductSceneView sceneView = this.appContext.getSelectedProductSceneView();
        final Layer selectedLayer = sceneView.getSelectedLayer();
        if (selectedLayer == null) {
            return;
        }
        // A layer whose model bounds are null is left unzoomed.
        final Rectangle2D modelBounds = selectedLayer.getModelBounds();
        if (modelBounds != null) {
            final Viewport viewport = sceneView.getLayerCanvas().getViewport();
            final AffineTransform m2vTransform = viewport.getModelToViewTransform();
            final AffineTransform v2mTransform = viewport.getViewToModelTransform();
            // The margin is added in view coordinates: the bounds go to view space, grow by 10 on
            // each side, and are mapped back, so the gap is 10 view units at any zoom. For
            // example, view bounds 100..300 by 50..150 become 90..310 by 40..160.
            final Rectangle2D viewBounds = m2vTransform.createTransformedShape(modelBounds).getBounds2D();
            viewBounds.setFrameFromDiagonal(viewBounds.getMinX() - 10, viewBounds.getMinY() - 10,
                    viewBounds.getMaxX() + 10, viewBounds.getMaxY() + 10);
            final Shape transformedModelBounds = v2mTransform.createTransformedShape(viewBounds);
            // The bounding box of the back-transformed shape is used because a rotating transform
            // turns the rectangle into a general shape.
            sceneView.zoom(transformedModelBounds.getBounds2D());
        }
    }
}
