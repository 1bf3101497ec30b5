package org.esa.leoworks.ldat.commands.processing;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.opengis.feature.simple.SimpleFeature;

/**
 * Panel that shows the attributes of one feature in a table. Each new feature builds a fresh
 * model.
 */
public class SimpleFeatureInfo extends JPanel {
    // member for the inspected feature
    private SimpleFeature inspectedFeature;
    // table model
    private GTSimpleFeatureTableModel model;


    // use a JTable
    private JTable table = null;


    public SimpleFeatureInfo(final SimpleFeature feature) {
        inspectedFeature = feature;
        // create a table to hold the feature attributes
        table = new JTable();
        // resize all columns to fit the table width
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        this.setLayout(new BorderLayout());

        this.add(table);
        init();

    }


    public void setInspectedFeature(final SimpleFeature feature) {
        inspectedFeature = feature;
        init();
    }


    /**
     * Initialise the table with the feature properties
     */
    private void init() {
        // create the model for the table
        model = new GTSimpleFeatureTableModel();
        // Exceptions from setting the feature or the model are printed and not rethrown, so
        // callers never see them.
        try {
            model.setCurrentFeature(inspectedFeature);
            table.setModel(model);
            table.updateUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
