package com.bc.ceres.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the framework's table layout: lays the components out row by row in a fixed
 * number of columns, with the table's weight, fill and padding, and padding per cell.
 */
public class TableLayout extends GridBagLayout {

    /** How a component fills its cell. */
    public enum Fill {
        NONE, HORIZONTAL, VERTICAL, BOTH
    }

    private final int columnCount;
    private final Map<String, Insets> cellPadding = new HashMap<String, Insets>();
    private double weightX;
    private Fill fill = Fill.NONE;
    private Insets padding = new Insets(0, 0, 0, 0);
    private int count;

    public TableLayout(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setTableWeightX(double weightX) {
        this.weightX = weightX;
    }

    public void setTableFill(Fill fill) {
        this.fill = fill;
    }

    public void setTablePadding(int hPadding, int vPadding) {
        padding = new Insets(vPadding, hPadding, vPadding, hPadding);
    }

    public void setCellPadding(int row, int column, Insets insets) {
        cellPadding.put(row + "," + column, insets);
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = count % columnCount;
        c.gridy = count / columnCount;
        count++;
        c.weightx = weightX;
        c.fill = fill == Fill.BOTH ? GridBagConstraints.BOTH : fill == Fill.HORIZONTAL ? GridBagConstraints.HORIZONTAL
                : fill == Fill.VERTICAL ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE;
        Insets cell = cellPadding.get(c.gridy + "," + c.gridx);
        c.insets = cell != null ? cell : padding;
        super.addLayoutComponent(comp, c);
    }
}
