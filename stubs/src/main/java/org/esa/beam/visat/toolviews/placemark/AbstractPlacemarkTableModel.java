package org.esa.beam.visat.toolviews.placemark;

import javax.swing.table.AbstractTableModel;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.TiePointGrid;

/**
 * Stand-in for the host's table model of a placemark manager: one row per placemark of the
 * descriptor's group of the product, the columns the subclass names. An edited cell changes the
 * placemark by its column's name: "X" and "Y" its pixel, "Lon" and "Lat" its geographic position,
 * "Label" its label.
 */
public abstract class AbstractPlacemarkTableModel extends AbstractTableModel {

    private final PlacemarkDescriptor placemarkDescriptor;
    private final Product product;

    /**
     * The selectedBands and selectedGrids arguments are ignored in this stub, so the table has
     * only the subclass's standard columns, unlike the host's model, which adds a column of pixel
     * values for each selected band and tie-point grid.
     */
    protected AbstractPlacemarkTableModel(PlacemarkDescriptor placemarkDescriptor, Product product,
                                          Band[] selectedBands, TiePointGrid[] selectedGrids) {
        this.placemarkDescriptor = placemarkDescriptor;
        this.product = product;
    }

    public abstract String[] getStandardColumnNames();

    protected abstract Object getStandardColumnValueAt(int rowIndex, int columnIndex);

    public PlacemarkDescriptor getPlacemarkDescriptor() {
        return placemarkDescriptor;
    }

    public Product getProduct() {
        return product;
    }

    /** The placemark shown in the row. */
    public Placemark getPlacemarkAt(int rowIndex) {
        return placemarkDescriptor.getPlacemarkGroup(product).get(rowIndex);
    }

    public int getRowCount() {
        return product != null ? placemarkDescriptor.getPlacemarkGroup(product).getNodeCount() : 0;
    }

    public int getColumnCount() {
        return getStandardColumnNames().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return getStandardColumnNames()[columnIndex];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return getStandardColumnValueAt(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Placemark placemark = getPlacemarkAt(rowIndex);
        String column = getColumnName(columnIndex);
        if (column.equalsIgnoreCase("label")) {
            placemark.setLabel(String.valueOf(value));
        } else if (column.equalsIgnoreCase("x") || column.equalsIgnoreCase("y")) {
            PixelPos pixelPos = new PixelPos(placemark.getPixelPos().x, placemark.getPixelPos().y);
            if (column.equalsIgnoreCase("x")) {
                pixelPos.x = Float.parseFloat(String.valueOf(value));
            } else {
                pixelPos.y = Float.parseFloat(String.valueOf(value));
            }
            placemark.setPixelPos(pixelPos);
        } else if ((column.equalsIgnoreCase("lon") || column.equalsIgnoreCase("lat")) && placemark.getGeoPos() != null) {
            GeoPos geoPos = placemark.getGeoPos();
            if (column.equalsIgnoreCase("lon")) {
                geoPos.lon = Float.parseFloat(String.valueOf(value));
            } else {
                geoPos.lat = Float.parseFloat(String.valueOf(value));
            }
            placemark.setGeoPos(geoPos);
        }
        fireTableRowsUpdated(rowIndex, rowIndex);
    }
}
