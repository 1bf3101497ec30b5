/*
 * Table model for annotation placemarks in which each row is one placemark of the product's group
 * for the given descriptor. The four standard columns are symbol name, longitude, latitude and
 * label; longitude and latitude come from the placemark's geo position and show NaN when it has
 * none. Cells in those two columns are editable only when the product has a geocoding.
 */
package org.esa.leoworks.toolviews.placemark.annotation;

import com.bc.ceres.core.Assert;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.TiePointGrid;
import org.esa.beam.visat.toolviews.placemark.AbstractPlacemarkTableModel;
import org.esa.leoworks.ldat.LWi18nSupport;

/**
 * Extend BEAM-DRT to given a toolview with possibility to edit also the position (lat , lon)
 */
public class AnnotationTableModel extends AbstractPlacemarkTableModel {

    public AnnotationTableModel(PlacemarkDescriptor placemarkDescriptor, Product product, Band[] selectedBands, TiePointGrid[] selectedGrids) {
        super(placemarkDescriptor, product, selectedBands, selectedGrids);
    }

    /**
     * Columns: type, lon, lat, label.
     */
    @Override
    public String[] getStandardColumnNames() {
        // Headers are looked up through the i18n support on each call, and their order fixes the
        // column indices used by getColumnClass and getStandardColumnValueAt.
        return new String[]{LWi18nSupport.i18n_str("type"), LWi18nSupport.i18n_str("lon"), LWi18nSupport.i18n_str("lat"), LWi18nSupport.i18n_str("label")};
    }

    /**
     * Column types matching {@link #getStandardColumnNames()}.
     */
    @Override
    public Class getColumnClass(int columnIndex) {

        // Indexed by column: 0 and 3 are strings, and 1 and 2 are the float coordinates.
        final Class[] types = new Class[]{
                String.class,
                Float.class,
                Float.class,
                String.class
        };

        return types[columnIndex];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Without a geocoding, the lon and lat columns 1 and 2 are read-only. All other standard
        // columns can be edited, and columns past them never can.
        if (getProduct().getGeoCoding() == null && (columnIndex == 1 || columnIndex == 2)) {
            return false;
        }
        // For example, with a geocoding column 3 (label) is editable and column 4 is not.
        return columnIndex < getStandardColumnNames().length;
    }

    @Override
    protected Object getStandardColumnValueAt(int rowIndex, int columnIndex) {

        Assert.notNull(getProduct());

        // The row index picks the placemark at that position in the descriptor's placemark group
        // of the product.
        final Placemark placemark = getPlacemarkDescriptor().getPlacemarkGroup(getProduct()).get(rowIndex);
        float pixelX = Float.NaN;
        float pixelY = Float.NaN;
        final PixelPos pixelPos = placemark.getPixelPos();
        if (pixelPos != null) {
            pixelX = pixelPos.x;
            pixelY = pixelPos.y;
        }
        // NaN marks a placemark without a geo position, so its lon and lat cells show NaN rather
        // than 0.
        float geoLon = Float.NaN;
        float geoLat = Float.NaN;
        final GeoPos geoPos = placemark.getGeoPos();
        if (geoPos != null) {
            geoLon = geoPos.lon;
            geoLat = geoPos.lat;
        }
        switch (columnIndex) {
            case 0:
                return placemark.getSymbol().getName();
            case 1:
                return geoLon;
            case 2:
                return geoLat;
            case 3:
                return placemark.getLabel();

            // Any index past the four standard columns yields an empty string.
            default:
                return "";
        }

    }

}
