package org.esa.beam.visat.toolviews.pixelinfo;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.bc.ceres.glayer.support.ImageLayer;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.GeoCoding;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.PixelPositionListener;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.toolviews.SceneViewToolView;

/**
 * Stand-in for the host's pixel info window: the pixel position, the geographic position and the
 * band values under the cursor of the selected scene view.
 */
public class PixelInfoToolView extends SceneViewToolView {

    public static final String ID = PixelInfoToolView.class.getName();

    private final DefaultTableModel model = new DefaultTableModel(new Object[]{"Name", "Value"}, 0);
    private final PixelPositionListener listener = new PixelPositionListener() {
        public void pixelPosChanged(ImageLayer layer, int x, int y, int level, boolean valid, MouseEvent e) {
            showPixel(getSceneView(), x, y, valid);
        }

        public void pixelPosNotAvailable() {
            showPixel(getSceneView(), 0, 0, false);
        }
    };

    @Override
    protected JComponent createControl() {
        JTable table = new JTable(model);
        table.setEnabled(false);
        return new JScrollPane(table);
    }

    @Override
    protected void sceneViewChanged(ProductSceneView oldView, ProductSceneView newView) {
        if (oldView != null) {
            oldView.removePixelPositionListener(listener);
        }
        if (newView != null) {
            newView.addPixelPositionListener(listener);
        }
        model.setRowCount(0);
    }

    private void showPixel(ProductSceneView view, int x, int y, boolean valid) {
        model.setRowCount(0);
        if (!valid) {
            model.addRow(new Object[]{"Position", "outside the image"});
            return;
        }
        model.addRow(new Object[]{"Image-X", x});
        model.addRow(new Object[]{"Image-Y", y});
        Product product = view.getProduct();
        GeoCoding geoCoding = product.getGeoCoding();
        if (geoCoding != null) {
            GeoPos geoPos = geoCoding.getGeoPos(new PixelPos(x + 0.5f, y + 0.5f), null);
            model.addRow(new Object[]{"Latitude", String.format("%.6f", geoPos.lat)});
            model.addRow(new Object[]{"Longitude", String.format("%.6f", geoPos.lon)});
        }
        // This stub lists only the bands; the host's pixel info window also lists tie-point grid
        // values and flags.
        for (Band band : product.getBands()) {
            model.addRow(new Object[]{band.getName(), band.getPixelDouble(x, y)});
        }
    }
}
