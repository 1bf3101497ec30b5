/*
 * Placemark manager tool view for calibration tie points. It uses the GCP descriptor and shows its
 * rows through CalibrateTableModel. A CalibrateForm is created as the south extension and is
 * handed the current product on each UI state update. The view listens to node changes on its
 * product and refreshes the UI when the geoCoding property changes. It moves that listener to the
 * new product whenever the product is replaced.
 */
package org.esa.leoworks.toolviews.placemark.gcp;

import java.awt.Component;

import javax.swing.table.TableColumnModel;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.GcpDescriptor;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeListenerAdapter;
import org.esa.beam.framework.datamodel.TiePointGrid;
import org.esa.beam.visat.toolviews.placemark.AbstractPlacemarkTableModel;
import org.esa.leoworks.toolviews.placemark.PlacemarkManagerCalibToolView;
import org.esa.beam.visat.toolviews.placemark.TableModelFactory;

/**
 * The calibration tiepoints ToolView (upper part), uses a {@link CalibrateTableModel}
 */
public class CalibrateToolView extends PlacemarkManagerCalibToolView {

    public static final String ID = CalibrateToolView.class.getName();

    /**
     * Assigned in getSouthExtension; updateUIState uses it, so that method must have run before
     * any UI state update.
     */
    private CalibrateForm calibrateForm;

    public CalibrateToolView() {
        super(GcpDescriptor.INSTANCE, new TableModelFactory() {
            public AbstractPlacemarkTableModel createTableModel(final PlacemarkDescriptor descriptor,
                                                                final Product product,
                                                                final Band[] selectedBands,
                                                                final TiePointGrid[] selectedGrids) {
                return new CalibrateTableModel(descriptor, product, selectedBands, selectedGrids);
            }
        });
    }


    @Override
    protected Component getSouthExtension() {
        calibrateForm = new CalibrateForm(this);
        return calibrateForm;
    }

    @Override
    public void setProduct(Product product) {

        Product thisProduct = getProduct();
        // The listener is moved only on a real change of product, so setting the same product
        // again does not add it a second time.
        if (thisProduct != product) {
            if (thisProduct != null) {
                thisProduct.removeProductNodeListener(calibrateListener);
            }
            if (product != null) {
                product.addProductNodeListener(calibrateListener);
            }
        }

        super.setProduct(product);
    }

    @Override
    protected void addCellRenderer(TableColumnModel columnModel) {
        super.addCellRenderer(columnModel);
    }

    @Override
    protected void updateUIState() {

        super.updateUIState();
        // The form is given the product on every update, so it follows product changes made
        // through setProduct.
        calibrateForm.setProduct(getProduct());
        calibrateForm.updateUIState();
    }


    @Override
    protected void calibrate(int algorithm) {
        super.calibrate(algorithm);
    }

    /**
     * Only a change of the product's geoCoding property refreshes the UI; all other node changes
     * are ignored.
     */
    private final ProductNodeListenerAdapter calibrateListener = new ProductNodeListenerAdapter() {
        @Override
        public void nodeChanged(ProductNodeEvent event) {
            if ("geoCoding".equals(event.getPropertyName())) {
                updateUIState();
            }
        }
    };

 }
