/*
 * Holds a six-column table of band name, min, max, mean, standard deviation and pixel count, with
 * one row per band of a product. Only the band-name column is filled here; the other cells start
 * as null. When a product is given, the constructor builds the rows and registers a listener, and
 * any node added, changed, data-changed or removed in that product rebuilds the rows from the
 * current band names. No cell is editable through the table.
 */
package org.esa.leoworks.toolviews.roi;

import javax.swing.table.AbstractTableModel;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeListener;

public class ROIStatisticsTableModel extends AbstractTableModel {

    private String[] columnNames;
    /**
     * Rows by band position with six cells each; init replaces the whole array, so the row count
     * follows the band count at the last rebuild.
     */
    private Object[][] data;
    private Product product;
    /**
     * Created only when the constructor gets a non-null product, and stays null otherwise.
     */
    ProductNodeListener productNodeListener = null;
    /**
     * Preferred width for each column, indexed like columnNames, so it needs one entry per column.
     */
    static int[] COLUMN_WIDTHS = { 100, 30, 30, 30, 30, 30 };

    public ROIStatisticsTableModel(Product prod) {
        this.product = prod;
        columnNames = new String[6];
        columnNames[0] = "Bands";
        columnNames[1] = "Min";
        columnNames[2] = "Max";
        columnNames[3] = "Mean";
        columnNames[4] = "St. dev";
        columnNames[5] = "No. pixels";

        // With a null product nothing is built, so data stays null and getRowCount reports 0.
        if (this.product != null) {
            init(prod);
            productNodeListener = new LocalProductNodeListener();
            this.product.addProductNodeListener(productNodeListener);
        }

    }

    private void init(Product product) {

        if (product != null) {

            String[] bandNames = product.getBandNames();
            int numRows = bandNames.length;

            data = new Object[numRows][6];

            for (int i = 0; i < numRows; i++) {

                // Goes through setValueAt so a cell-updated event fires for each name; three bands
                // give rows 0 to 2 with names in column 0 and null statistics.
                setValueAt(bandNames[i], i, 0);
            }
        } else {

            int numRows = 0;

            // A null product gives a zero-row array instead of leaving data null.
            data = new Object[numRows][6];

        }
    }

    @Override
    public int getColumnCount() {

        return columnNames.length;

    }

    @Override
    public int getRowCount() {

        if (data != null) {
            return data.length;
        } else {
            return 0;
        }
    }

    @Override
    public String getColumnName(int col) {

        return columnNames[col];
    }

    @Override
    public Object getValueAt(int row, int col) {

        return data[row][col];

    }

    @Override
    public boolean isCellEditable(int row, int col) {

        /*
         * Note that the data/cell address is constant, no matter where the cell appears onscreen.
         */

        return false;
    }

    /*
     * Don't need to implement this method unless your table's data can change.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {

        data[row][col] = value;

        fireTableCellUpdated(row, col);
    }

    int getPreferredColumnWidth(int columnIndex) {

        return COLUMN_WIDTHS[columnIndex];

    }

    /**
     * Every product event rebuilds the rows from the band names the product has at that moment.
     */
    private class LocalProductNodeListener implements ProductNodeListener {

        @Override
        public void nodeAdded(ProductNodeEvent event) {

            init(product);
        }

        @Override
        public void nodeChanged(ProductNodeEvent event) {

            init(product);
        }

        @Override
        public void nodeDataChanged(ProductNodeEvent event) {

            init(product);
        }

        @Override
        public void nodeRemoved(ProductNodeEvent event) {

            init(product);
        }

    }

}
