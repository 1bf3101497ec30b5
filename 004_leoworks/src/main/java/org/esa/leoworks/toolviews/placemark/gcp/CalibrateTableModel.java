/*
 * Table model for calibration tie points, with one row per placemark of the product's group. Each
 * row shows a 1-based number, pixel X and Y, the raw value at that pixel of the band in the
 * selected scene view, the placemark's new calibration value and its delta, latitude, longitude
 * and label. Only X, Y, the new calibration value and the label are editable. Edits to the new
 * calibration value are parsed here, and all other edits go to the base model.
 */
package org.esa.leoworks.toolviews.placemark.gcp;

import com.bc.ceres.core.Assert;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.TiePointGrid;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.LWi18nSupport;
import org.esa.beam.visat.toolviews.placemark.AbstractPlacemarkTableModel;

public class CalibrateTableModel extends AbstractPlacemarkTableModel {

    public CalibrateTableModel(PlacemarkDescriptor placemarkDescriptor, Product product, Band[] selectedBands, TiePointGrid[] selectedGrids) {
        super(placemarkDescriptor, product, selectedBands, selectedGrids);
    }

    @Override
    public String[] getStandardColumnNames() {
        // Nine headers in the order read by getStandardColumnValueAt: number, X, Y, raw value,
        // column 4, delta, lat, lon, label; X, Y and Label are not translated.
        return new String[]{LWi18nSupport.i18n_str("no"), "X", "Y", LWi18nSupport.i18n_str("raw"), LWi18nSupport.i18n_str("53ae02a5"),LWi18nSupport.i18n_str("delta.e"),LWi18nSupport.i18n_str("lat"), LWi18nSupport.i18n_str("lon"), "Label"};
    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Indices 1, 2, 4 and 8 are X, Y, the new calibration value and the label.
        return columnIndex == 1
                || columnIndex == 2
                || columnIndex == 4
                || columnIndex == 8;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // The new calibration value is the placemark's; an empty cell stores 0, which reads as unset.
        if (columnIndex == 4) {
            // String.valueOf turns a null value into the text "null", which fails to parse and
            // leaves the placemark unchanged.
            String text = String.valueOf(value).trim();
            float calibNew;
            try {
                // For example, " 1.5 " trims to 1.5. Text that is not a number returns early,
                // without changing the placemark or firing an event.
                calibNew = text.isEmpty() ? 0 : Float.parseFloat(text);
            } catch (NumberFormatException e) {
                return;
            }
            getPlacemarkAt(rowIndex).setCalibNew(calibNew);
            // Notifies table listeners that only this row changed, so only it is redrawn.
            fireTableRowsUpdated(rowIndex, rowIndex);
        } else {
            super.setValueAt(value, rowIndex, columnIndex);
        }
    }

    @Override
    protected Object getStandardColumnValueAt(int rowIndex, int columnIndex) {

        Assert.notNull(getProduct());


        final Placemark placemark = getPlacemarkDescriptor().getPlacemarkGroup(getProduct()).get(rowIndex);
        float pixelX = Float.NaN;
        float pixelY = Float.NaN;
        float sampleValue = 0;

        final PixelPos pixelPos = placemark.getPixelPos();
        if (pixelPos != null) {
            pixelX = pixelPos.x;
            pixelY = pixelPos.y;
        }
        // raw value is read from the band shown in the selected scene view
        ProductSceneView psv;
        // Without a selected scene view there is no band to read.
        psv = LDatApp.getApp().getSelectedProductSceneView();
        String bandName = psv == null ? null : psv.getRaster().getName();

        Band bandRef = getProduct().getBand(bandName);
        // The pixel position is floored to its containing pixel, e.g. (12.5, 7.9) reads pixel (12,
        // 7). If no view shows a band of this product, or the band's pixel string does not
        // parse as a float, the raw value is NaN.
        try {
            sampleValue = bandRef == null ? Float.NaN : Float.parseFloat(bandRef.getPixelString((int) Math.floor(pixelX), (int) Math.floor(pixelY)));
        } catch (NumberFormatException e) {
            sampleValue = Float.NaN;
        }


        float geoLon = Float.NaN;
        float geoLat = Float.NaN;

        final GeoPos geoPos = placemark.getGeoPos();
        if (geoPos != null) {
            geoLon = geoPos.lon;
            geoLat = geoPos.lat;
        }


        switch (columnIndex) {
            case 0:
                // Row numbers start at 1, so row index 0 shows as 1.
                return rowIndex + 1;
            case 1:
                // Placemarks that hide their pixel position show NaN for X and Y.
                if (placemark.getShowPixelPos())
                    return pixelX;
                else
                    return Float.NaN;

            case 2:
                if (placemark.getShowPixelPos())
                    return pixelY;
                else
                    return Float.NaN;

            case 3: {
                return sampleValue;
            }
            case 4: {
                // A stored value of 0 means unset and is shown as an empty cell, matching how
                // setValueAt stores an empty entry.
                float xx = placemark.getCalibNew();
                if (xx != 0) return xx; else return "";
            }

            case 5: {
                // The delta likewise shows as empty when it is exactly 0.
                float ev = placemark.getCalibDelta();
                if (ev != 0) return ev; else return "";
            }

            case 6:
                // Latitude comes before longitude here, the reverse of the annotation table's
                // order. Both show NaN when the placemark hides its geo position or has none.
                if (placemark.getShowGeoPos())
                    return geoLat;
                else
                    return Float.NaN;
            case 7:
                if (placemark.getShowGeoPos())
                    return geoLon;
                else
                    return Float.NaN;

            case 8:
                return placemark.getLabel();
            default:
                return "";
        }

    }

}
