package org.esa.beam.framework.ui.product;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.grender.Rendering;

import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeGroup;
import org.esa.beam.framework.datamodel.ProductNodeListenerAdapter;

/**
 * Stand-in for the framework's placemark layer: draws the placemarks of one kind of a scene view's
 * product at their pixels, a round marker with the label beside it, and is redrawn when they change.
 */
public class PlacemarkLayer extends Layer {

    private final ProductSceneView view;
    private final PlacemarkDescriptor placemarkDescriptor;

    public PlacemarkLayer(ProductSceneView view, PlacemarkDescriptor placemarkDescriptor) {
        this.view = view;
        this.placemarkDescriptor = placemarkDescriptor;
        setName(placemarkDescriptor.getRoleLabel() + "s");
        view.getProduct().addProductNodeListener(new ProductNodeListenerAdapter() {
            @Override
            public void nodeAdded(ProductNodeEvent event) {
                nodeChanged(event);
            }

            @Override
            public void nodeRemoved(ProductNodeEvent event) {
                nodeChanged(event);
            }

            @Override
            public void nodeChanged(ProductNodeEvent event) {
                if (event.getSourceNode() instanceof Placemark) {
                    fireLayerDataChanged();
                }
            }
        });
    }

    public PlacemarkDescriptor getPlacemarkDescriptor() {
        return placemarkDescriptor;
    }

    @Override
    protected void renderLayer(Rendering rendering) {
        if (view.getBaseImageLayer() == null) {
            return;
        }
        AffineTransform imageToView = rendering.getViewport().getModelToViewTransform();
        imageToView.concatenate(view.getBaseImageLayer().getImageToModelTransform(0));
        Graphics2D g = rendering.getGraphics();
        g.setStroke(new BasicStroke(1.5f));
        ProductNodeGroup<Placemark> group = placemarkDescriptor.getPlacemarkGroup(view.getProduct());
        for (int i = 0; i < group.getNodeCount(); i++) {
            Placemark placemark = group.get(i);
            if (placemark.getPixelPos() == null) {
                continue;
            }
            Point2D p = imageToView.transform(placemark.getPixelPos(), null);
            // Every placemark gets the same yellow circle, 8 view pixels across and centred on its
            // pixel, whatever its symbol; BEAM's placemark layer draws each placemark's own symbol
            // instead.
            Ellipse2D marker = new Ellipse2D.Double(p.getX() - 4, p.getY() - 4, 8, 8);
            g.setColor(Color.YELLOW);
            g.fill(marker);
            g.setColor(Color.BLACK);
            g.draw(marker);
            if (placemark.getLabel() != null) {
                g.drawString(placemark.getLabel(), (float) p.getX() + 7, (float) p.getY() + 5);
                g.setColor(Color.WHITE);
                g.drawString(placemark.getLabel(), (float) p.getX() + 6, (float) p.getY() + 4);
            }
        }
    }
}
