/*
 * Panel holding a scrollable table that edits one feature's attributes. Each init call builds a
 * fresh table model for the current feature and original layer, so setInspectedFeature swaps the
 * whole model. Edits reach the original layer only when one is passed to the two-argument
 * constructor.
 */
package org.esa.leoworks.toolviews.featureattributeedit.util;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.geotools.map.MapLayer;
import org.opengis.feature.simple.SimpleFeature;

/**
 * 
 * One table editor
 * 
 *
 */
public class SimpleFeatureAttributeEditor extends JPanel {


	private SimpleFeature editedFeature;
    private MapLayer originalLayer=null;
    private GTSimpleFeatureAttributeEditTableModel model;
    
    private JTable table=null;
    
    public SimpleFeatureAttributeEditor(SimpleFeature feature)
    {
       // Passes a null layer, so edits change only the given feature.
       this(feature,null);
    }

    
    /**
     * Editor for the attributes of a single feature
     * 
     * @param feature the feature to edit
     * @param ol the original layer to propagate edits to, may be null
     */
    public SimpleFeatureAttributeEditor(SimpleFeature feature,MapLayer ol)
    {
  
     	editedFeature = feature;
     	originalLayer=ol;
    	table= new JTable();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        JScrollPane scrollPane = new JScrollPane(table);
        setLayout(new BorderLayout());
        add(scrollPane);
        init();
    }

    public void setInspectedFeature(SimpleFeature feature)
    {
        editedFeature = feature;
        init();
    }

    private void init()
    {

        // A new model is built on every call instead of reusing the old one; exceptions while
        // setting it up are printed and the table keeps its previous model.
        model = new GTSimpleFeatureAttributeEditTableModel();
        try{
        	 model.setCurrentFeature(editedFeature);
        	 model.setOriginalLayer(originalLayer);
        	 table.setModel(model);
        	 table.updateUI();

        }catch(Exception e){e.printStackTrace();}

        
    }


	
}
