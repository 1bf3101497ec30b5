package org.esa.beam.visat.toolviews.placemark;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import com.bc.ceres.swing.figure.AbstractInteractor;

import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNodeGroup;
import org.esa.beam.framework.ui.product.ProductSceneView;

/**
 * Stand-in for the host's placemark tool: a click on a scene view puts a placemark of the
 * descriptor's kind on the pixel clicked, into the product's group of them, and keeps it when
 * {@link #editPlacemark} accepts it.
 */
public class InsertPlacemarkInteractor extends AbstractInteractor {

    private final PlacemarkDescriptor placemarkDescriptor;

    public InsertPlacemarkInteractor(PlacemarkDescriptor placemarkDescriptor) {
        this.placemarkDescriptor = placemarkDescriptor;
    }

    @Override
    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        ProductSceneView view = (ProductSceneView) SwingUtilities.getAncestorOfClass(ProductSceneView.class, event.getComponent());
        if (view == null || view.getProduct() == null || view.getBaseImageLayer() == null) {
            return;
        }
        Point2D pixel;
        try {
            pixel = view.getBaseImageToViewTransform().inverseTransform(event.getPoint(), null);
        } catch (NoninvertibleTransformException e) {
            return;
        }
        Product product = view.getProduct();
        ProductNodeGroup<Placemark> group = placemarkDescriptor.getPlacemarkGroup(product);
        String prefix = placemarkDescriptor.getRoleLabel().toLowerCase().replace(' ', '_') + "_";
        int n = group.getNodeCount() + 1;
        while (group.get(prefix + n) != null) {
            n++;
        }
        Placemark placemark = new Placemark(prefix + n, prefix + n,
                new PixelPos((float) pixel.getX(), (float) pixel.getY()), placemarkDescriptor);
        group.add(placemark);
        if (!editPlacemark(SwingUtilities.getWindowAncestor(view), product, placemark)) {
            group.remove(placemark);
        }
    }

    /** Lets the user edit the new placemark; false drops it. Here: the host's placemark dialog. */
    protected boolean editPlacemark(Window parent, Product product, Placemark placemark) {
        return PlacemarkDialog.showEditPlacemarkDialog(parent, product, placemark, placemarkDescriptor);
    }
}
