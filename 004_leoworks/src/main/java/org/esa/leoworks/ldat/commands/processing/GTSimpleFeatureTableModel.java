/*
 * Presents one feature as a two-column table with one row per attribute: column 0 holds the
 * attribute's descriptor name and column 1 its value. setCurrentFeature must be called before any
 * table queries the model, because getRowCount and getValueAt read currentFeature without a null
 * check.
 */
package org.esa.leoworks.ldat.commands.processing;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class GTSimpleFeatureTableModel extends AbstractTableModel implements TableModel {

    // feature to be displayed
    private SimpleFeature currentFeature;
    // feature type
    private SimpleFeatureType currentFeatureType;


    public int getColumnCount() {
        return 2;
    }


    public int getRowCount() {
        return currentFeature.getAttributeCount();

    }


    public Object getValueAt(final int rowIndex, final int columnIndex) {
        if (columnIndex == 0) {
            return currentFeature.getType().getDescriptor(rowIndex).getLocalName();
        } else if (columnIndex == 1) {
            Object attribute = currentFeature.getAttribute(rowIndex);
            if (attribute == null) {
                return null;
            }
            // The value's class simple name is compared case-insensitively against six geometry
            // names, so a Polygon value shows as the text Polygon instead of all its vertices; any
            // other value is returned as is for the table to render.
            String type = attribute.getClass().getSimpleName();
            if (type.equalsIgnoreCase("POINT") || type.equalsIgnoreCase("MULTIPOINT")
                    || type.equalsIgnoreCase("MULTILINESTRING") || type.equalsIgnoreCase("LINESTRING")
                    || type.equalsIgnoreCase("MULTIPOLYGON") || type.equalsIgnoreCase("POLYGON")) {
                // for those geometries, just display geom type and not all vertices
                return type;
            }
            return attribute;
        }
        return null;
    }


    public GTSimpleFeatureTableModel() {
    }


    public void setCurrentFeature(SimpleFeature currentNewFeature) {
        // Firing a structure change makes the table re-read both the columns and the row count of
        // the new feature.
        currentFeature = currentNewFeature;
        // fire a model accordingly
        fireTableStructureChanged();

    }


    @Override
    public String getColumnName(final int columnIndex) {

        if (columnIndex == 0) {
            return "Attribute name";
        } else if (columnIndex == 1) {
            return "Attribute value";
        }
        return null;
    }
}
