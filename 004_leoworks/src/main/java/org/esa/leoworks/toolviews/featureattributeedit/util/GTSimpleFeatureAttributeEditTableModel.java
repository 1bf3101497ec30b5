/*
 * Presents one feature as a two-column table, one row per attribute index, with the attribute name
 * in column 0 and its value in column 1. setCurrentFeature must be called before the table asks
 * for rows, since getRowCount reads the feature directly. Edits to the value column, except row 0,
 * go to the current feature and, when an original layer is set, to the feature with the same ID in
 * that layer.
 */
package org.esa.leoworks.toolviews.featureattributeedit.util;

import java.io.IOException;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.esa.leoworks.ldat.LWi18nSupport;
import org.geotools.map.MapLayer;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Table model showing the attributes of a single feature,
 * one row per attribute with its name and value.
 */
public class GTSimpleFeatureAttributeEditTableModel
extends AbstractTableModel
implements TableModel
{
	private SimpleFeature currentFeature;
	/**
	 * Layer holding the unedited copy of the feature; when null, edits stay on currentFeature.
	 */
	private MapLayer originalLayer=null;
	private SimpleFeatureType currentFeatureType;

    
    @Override
    public int getColumnCount() {
        return 2;
    }

 
    /**
     * 
     * Return the number of attributes of the current feature
     * 
     */
    public int getRowCount() {

    	// Throws if no feature has been set yet.
    	return currentFeature.getAttributeCount();
    }
    
    

    

    /**
     * 
     * Column 0 is the attribute name, column 1 the attribute value
     * (for geometries only the geometry class name)
     * 
     */
    public Object getValueAt(int row, int col) {     

        Object result=null;
        
        
        
    	if (col==0)
    	{
    		String s=currentFeature.getType().getDescriptor(row).getLocalName();
    		// Column 0 uses the descriptor's local name, but an attribute named the_geom in any
    		// letter case is labelled Geometry.
    		if (s.equalsIgnoreCase("the_geom"))
    				return "Geometry";
    			else{
    			
    		return currentFeature.getType().getDescriptor(row).getLocalName();
    			}
    	}
    	if (col==1)
    		{ 
    			if (currentFeature.getAttribute(row)==null)
    				return null;
    			String className = currentFeature.getAttribute(row).getClass().getSimpleName();
    			// Values whose class simple name matches one of the six geometry names, ignoring
    			// case, are shown by that name only. For example, a Polygon value displays as
    			// Polygon, while other values are returned as they are.
    			if ( (!className.equalsIgnoreCase("POINT"))&&
    		     			  (!className.equalsIgnoreCase("MULTIPOINT"))&&	
		  			  			(!className.equalsIgnoreCase("MULTILINESTRING"))&&
		  			  				(!className.equalsIgnoreCase("LINESTRING"))&&
		  			  					(!className.equalsIgnoreCase("MULTIPOLYGON"))&&
		  			  						(!className.equalsIgnoreCase("POLYGON")))
    			{
    			try
    			{
    				result=currentFeature.getAttribute(row);
    			}catch(Exception e){
    				System.out.println(e.getMessage());
    				result=null;
    			}
    			}
    			else result=className;
    		}
    	else result=null;
    	
        return result;
    }

    /**
     * Set original (unedited) layer. Needed to propagate changes when editing
     * 
     */
    public void setOriginalLayer(MapLayer ol)
    {
        originalLayer = ol;
    }
  

    public void setCurrentFeature(SimpleFeature currentNewFeature)
    {
        currentFeature = currentNewFeature;
        // Signals a structure change rather than a data change, because the new feature may have a
        // different number of attributes.
        fireTableStructureChanged();
    }
    
    public SimpleFeature GetCurrentFeature(){
    	return currentFeature;
    }
    
    /**
     * 
     * name of columns
     * 
     */
    public String getColumnName(int col) {
        if (col==0) return LWi18nSupport.i18n_str("attribute.name");
        if (col==1) return LWi18nSupport.i18n_str("attribute.value");
        return null;
    }
    
    
    SimpleFeature getFeature(String featureID,MapLayer dataLayer){
    	SimpleFeature result=null;
    	try {
			SimpleFeature fc[] = dataLayer.getFeatureSource().getFeatures().toArray(new SimpleFeature[0]);  
			
            int len = fc.length;
            for (int i=0;i<len;i++)
            {
            	if (fc[i].getID().equalsIgnoreCase(featureID)){
            		result=fc[i];
            		break;
            	}
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
		return result;
    }
    public boolean isCellEditable(int row, int col)
    {

 
    	// Only the value column is editable, and row 0 stays read-only.
    	if ((col==1)&&(row >0))
        return true;
        else return false;
    }

    
    public void setValueAt(Object value, int row, int col)
    {
    	 if ((col==1)&&(row >0))
    	 {
    		
    		 currentFeature.setAttribute(row, value);
     		if (originalLayer!=null)
    		{
    			// Finds the original by ID, ignoring case; if it is absent, only currentFeature
    			// holds the new value.
    			SimpleFeature originalSimpleFeature=getFeature(currentFeature.getID(),originalLayer);
    			if (originalSimpleFeature!=null)
    				originalSimpleFeature.setAttribute(row, value);
    			originalSimpleFeature= getFeature(currentFeature.getID(),originalLayer);

    		}
    		
    	 }
        // The update event is fired even when the cell was not editable and nothing changed.
        fireTableCellUpdated(row, col);
    }
    
}
