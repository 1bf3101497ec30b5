package org.esa.leoworks.toolviews.placemark;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import Jama.Matrix;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.placemark.AbstractPlacemarkTableModel;
import org.esa.beam.visat.toolviews.placemark.PlacemarkManagerToolView;
import org.esa.beam.visat.toolviews.placemark.TableModelFactory;
import org.esa.leoworks.ldat.LWi18nSupport;

/**
 * Placemark manager of calibration points. Each row of its table shows a GCP with the raw value of
 * the band shown in the selected scene view (column {@link #RAW_COLUMN}) and the new value the user
 * typed for it. {@link #calibrate(int)} fits the new values against the raw values by a polynomial
 * and writes each GCP's residual into its delta; {@link #applyCalibration()} writes the band that
 * the fit gives for every pixel of the fitted band.
 */
public class PlacemarkManagerCalibToolView extends PlacemarkManagerToolView {

    /** The table column that shows a GCP's raw value. */
    public static final int RAW_COLUMN = 3;

    /** The algorithms {@link #calibrate(int)} takes: the degree of the polynomial fitted. */
    public static final int LINEAR = 1, QUADRATIC = 2, CUBIC = 3;

    private Band fittedBand;
    private double[] coefficients;
    private double rmsError;

    public PlacemarkManagerCalibToolView(PlacemarkDescriptor placemarkDescriptor, TableModelFactory tableModelFactory) {
        super(placemarkDescriptor, tableModelFactory);
    }

    /**
     * Fits new = c0 + c1·raw + … + cn·raw^n (n = algorithm) by least squares over the GCPs that
     * have a new value (zero counts as none), and sets each GCP's delta to its new value less the
     * fitted one (zero for GCPs without a new value). Too few GCPs, or too few distinct raw values,
     * leave everything unchanged and are told in an error dialog.
     */
    protected void calibrate(int algorithm) {
        AbstractPlacemarkTableModel model = (AbstractPlacemarkTableModel) getPlacemarkTable().getModel();
        int count = 0;
        for (int row = 0; row < model.getRowCount(); row++) {
            count += model.getPlacemarkAt(row).getCalibNew() != 0 ? 1 : 0;
        }
        double[] fit = null;
        if (count > algorithm) {
            Matrix powers = new Matrix(count, algorithm + 1);
            Matrix newValues = new Matrix(count, 1);
            for (int row = 0, i = 0; row < model.getRowCount(); row++) {
                Placemark placemark = model.getPlacemarkAt(row);
                if (placemark.getCalibNew() != 0) {
                    double raw = ((Number) model.getValueAt(row, RAW_COLUMN)).doubleValue();
                    for (int k = 0; k <= algorithm; k++) {
                        powers.set(i, k, Math.pow(raw, k));
                    }
                    newValues.set(i++, 0, placemark.getCalibNew());
                }
            }
            try {
                fit = powers.solve(newValues).getColumnPackedCopy();
            } catch (RuntimeException e) {
                // singular or rank deficient: fewer distinct raw values than coefficients
            }
        }
        if (fit == null) {
            VisatApp.getApp().showErrorDialog(LWi18nSupport.i18n_str("calibrate.text"),
                    LWi18nSupport.i18n_str("calibrate.too.few", algorithm + 1));
            return;
        }
        double sumOfSquares = 0;
        for (int row = 0; row < model.getRowCount(); row++) {
            Placemark placemark = model.getPlacemarkAt(row);
            double delta = 0;
            if (placemark.getCalibNew() != 0) {
                delta = placemark.getCalibNew() - evaluate(fit, ((Number) model.getValueAt(row, RAW_COLUMN)).doubleValue());
                sumOfSquares += delta * delta;
            }
            placemark.setCalibDelta((float) delta);
        }
        ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
        fittedBand = getProduct().getBand(view.getRaster().getName());
        coefficients = fit;
        rmsError = Math.sqrt(sumOfSquares / count);
        model.fireTableDataChanged();
    }

    /** The value of the polynomial with these coefficients, lowest order first, at x. */
    static double evaluate(double[] coefficients, double x) {
        double value = 0;
        for (int k = coefficients.length - 1; k >= 0; k--) {
            value = value * x + coefficients[k];
        }
        return value;
    }

    /** The band of this product that the last fit was made on, or null. */
    public Band getFittedBand() {
        return fittedBand != null && fittedBand.getProduct() == getProduct() ? fittedBand : null;
    }

    /** The last fit as an equation with its RMS error, or an empty text. */
    public String getCalibrationText() {
        if (getFittedBand() == null) {
            return " ";
        }
        StringBuilder text = new StringBuilder("new = ").append(String.format("%.6g", coefficients[0]));
        for (int k = 1; k < coefficients.length; k++) {
            text.append(String.format(" %+.6g·raw", coefficients[k])).append(k > 1 ? "^" + k : "");
        }
        return text.append(String.format("    RMS: %.6g", rmsError)).toString();
    }

    /**
     * Writes the fit applied to every pixel of the fitted band into the float band NAME_calib of the
     * product, which is added unless it is there already.
     */
    public void applyCalibration() {
        Band source = getFittedBand();
        Product product = getProduct();
        String name = source.getName() + "_calib";
        Band target = product.getBand(name);
        if (target == null) {
            target = new Band(name, ProductData.TYPE_FLOAT32, source.getRasterWidth(), source.getRasterHeight());
            product.addBand(target);
        }
        BufferedImage image = RasterDataNode.createCompatibleImage(ProductData.TYPE_FLOAT32,
                source.getRasterWidth(), source.getRasterHeight());
        WritableRaster raster = image.getRaster();
        for (int y = 0; y < raster.getHeight(); y++) {
            for (int x = 0; x < raster.getWidth(); x++) {
                raster.setSample(x, y, 0, evaluate(coefficients, source.getPixelDouble(x, y)));
            }
        }
        target.setSourceImage(image);
    }
}
