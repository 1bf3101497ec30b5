/*
 * A Swing table model that shows the features of a GeoTools feature collection and loads them on a
 * background SwingWorker. For each feature, the worker first rewrites area, length and coordinate
 * attributes in place from the geometry. It then turns the attributes into a row with the numeric
 * feature ID in front and publishes that row. process appends published rows to cache on the event
 * thread, and the table methods read from cache, so column 0 is the ID and column c shows
 * attribute c-1. Edits and removals go back to the collection by row position.
 */
package org.esa.leoworks.toolviews.featuretable.util;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.geotools.feature.FeatureCollection;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.geotools.util.NullProgressListener;
import org.jdesktop.swingworker.SwingWorker;
import org.opengis.feature.Feature;
import org.opengis.feature.FeatureVisitor;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public class FeatureCollectionTableModel extends AbstractTableModel{

	private static final long serialVersionUID = -7119885084300393935L;

	private SimpleFeatureType schema;
	/**
	 * The collection that edits and removals act on; rows are found through toArray by index,
	 * which assumes its order matches the order rows entered cache.
	 */
	private FeatureCollection<SimpleFeatureType, SimpleFeature> featuresLoaded;

	/**
	 * One Object[] per loaded row, appended only in process; element 0 is the parsed ID and
	 * element c holds attribute c-1.
	 */
	List<Object[]> cache = new ArrayList<Object[]>();

	private boolean isEditable = false;

	/**
	 * Set by the worker on IOException; while non-null, getColumnCount and getRowCount both report
	 * 1, and loadFeatures does not clear it.
	 */
	public IOException exception;

	TableWorker load;

	// Specifies the data load to be run on a worker thread
    class TableWorker extends SwingWorker<List<Object[]>, Object[]>
    {

        FeatureCollection<SimpleFeatureType, SimpleFeature> features;

        TableWorker( FeatureCollection<SimpleFeatureType, SimpleFeature> mfeatures )
        {
            this.features = mfeatures;
        }

        /**
         * Rows reach the table only through publish; the list returned here stays empty.
         */
        @Override
        public List<Object[]> doInBackground()
        {
            List<Object[]> results = new ArrayList<Object[]>();

            // Passed to accepts; setCanceled on it is the only signal this visit gets to stop
            // early.
            final NullProgressListener listener = new NullProgressListener();

            try
            {
                features.accepts( new FeatureVisitor()
                {

                    @Override
                    public void visit( Feature feature )
                    {
                        SimpleFeature simpleFeat=(SimpleFeature) feature;

                        // Columns come from the worker's own collection, not from the model's
                        // schema field.
                        Object[] columns=features.getSchema().getDescriptors().toArray();

                        // Defaults used when no column starts with Area or Length; the attribute
                        // lookups below then test these exact names.
                        String areaColumnName="Area";
                        String areaUnitsMeasure="SqMeters";
                        double coefficientArea=1.0;
                        String lengthColumnName="Length";
                        String lengthUnitsMeasure="Meters";
                        double coefficientLength=1.0;

                        // Everything down to the geometry updates runs once per column, so
                        // attributes are recomputed on each pass with the column names and
                        // coefficients found so far.
                        for (Object col:columns)
                        {

                        	String attributeName=((AttributeDescriptor)col).getLocalName();

                        	if (attributeName.startsWith("Area"))
                        	{
                        		areaColumnName=attributeName;

                        		try
                        		{
                        			// The unit is what follows the prefix and one separator
                        			// character, e.g. "Area_SqKm" gives "SqKm"; a bare "Area"
                        			// makes substring throw, and the catch falls back to square
                        			// meters.
                        			areaUnitsMeasure=attributeName.substring("Area".length()+1);

                        		} catch (Exception ex)
                        		{
                        			areaUnitsMeasure="SqMeters";
                        		}
                        	}

                        	if (attributeName.startsWith("Length"))
                        	{
                        		lengthColumnName=attributeName;

                        		try
                        		{
                        			// Same rule as for Area: "Length_Km" gives "Km", and a bare
                        			// "Length" falls back to meters.
                        			lengthUnitsMeasure=attributeName.substring("Length".length()+1);

                        		} catch (Exception ex)
                        		{
                        			lengthUnitsMeasure="Meters";
                        		}
                        	}

                            // Unit names match without case; an unknown suffix such as
                            // "Area_Acres" matches none, so the coefficient keeps its earlier
                            // value, 1.0 at first.
                            if (areaUnitsMeasure.equalsIgnoreCase("SqMeters"))
                            {
                            	coefficientArea=1.0;
                            }

                            if (areaUnitsMeasure.equalsIgnoreCase("SqFeet"))
                            {
                            	coefficientArea=10.7639;
                            }

                            if (areaUnitsMeasure.equalsIgnoreCase("SqKm"))
                            {
                            	coefficientArea=0.000001;
                            }

                            if (areaUnitsMeasure.equalsIgnoreCase("SqMiles"))
                            {
                            	coefficientArea=3.861e-7;
                            }

                            if (lengthUnitsMeasure.equalsIgnoreCase("Meters"))
                            {
                            	coefficientLength=1.0;
                            }

                            if (lengthUnitsMeasure.equalsIgnoreCase("Feet"))
                            {
                            	coefficientLength=3.28084;
                            }

                            if (lengthUnitsMeasure.equalsIgnoreCase("Km"))
                            {
                            	coefficientLength=0.001;
                            }

                            if (lengthUnitsMeasure.equalsIgnoreCase("Miles"))
                            {
                            	coefficientLength=6.21371E-4;
                            }

	                        // Exact class comparison, so only these geometry classes match, not
	                        // subclasses. Values are the geometry measure in data coordinate units
	                        // times the coefficient, e.g. area 2,500,000 with SqKm gives 2.5, and
	                        // are written only into attributes that are already non-null.
	                        if (simpleFeat.getDefaultGeometry().getClass()==MultiPolygon.class)
	                        {
	                            if (simpleFeat.getAttribute(areaColumnName)!=null)
	                            {
	                            	simpleFeat.setAttribute(areaColumnName,((MultiPolygon) simpleFeat.getDefaultGeometry()).getArea()*coefficientArea);
	                            }
	                            if (simpleFeat.getAttribute(lengthColumnName)!=null)
	                            {
	                            	simpleFeat.setAttribute(lengthColumnName,((MultiPolygon) simpleFeat.getDefaultGeometry()).getLength()*coefficientLength);
	                            }
	                        }

	                        if (simpleFeat.getDefaultGeometry().getClass()==Polygon.class)
	                        {
	                            if (simpleFeat.getAttribute(areaColumnName)!=null)
	                            {
	                            	simpleFeat.setAttribute(areaColumnName,((Polygon) simpleFeat.getDefaultGeometry()).getArea()*coefficientArea);
	                            }
	                            if (simpleFeat.getAttribute(lengthColumnName)!=null)
	                            {
	                            	simpleFeat.setAttribute(lengthColumnName,((Polygon) simpleFeat.getDefaultGeometry()).getLength()*coefficientLength);
	                            }
	                        }


	                        // Lines have no area, so only the length attribute is written.
	                        if (simpleFeat.getDefaultGeometry().getClass()==MultiLineString.class)
	                        {
	                            if (simpleFeat.getAttribute(lengthColumnName)!=null)
	                            {
	                            	simpleFeat.setAttribute(lengthColumnName,((MultiLineString) simpleFeat.getDefaultGeometry()).getLength()*coefficientLength);
	                            }
	                        }

	                        if (simpleFeat.getDefaultGeometry().getClass()==LineString.class)
	                        {
	                            if (simpleFeat.getAttribute(lengthColumnName)!=null)
	                            {
	                            	simpleFeat.setAttribute(lengthColumnName,((LineString) simpleFeat.getDefaultGeometry()).getLength()*coefficientLength);
	                            }
	                        }
                        }

                        // Reads the model's schema field, which loadFeatures may already have
                        // replaced while an older worker is still visiting. EPSG:4326 is decoded
                        // with longitude first, so x becomes Longitude and y Latitude; the decode
                        // and transform lookup repeat for every feature.
                        CoordinateReferenceSystem dataCRS=schema.getCoordinateReferenceSystem();
                        CoordinateReferenceSystem geoCRS = null;

                        try
                        {
                        	geoCRS = CRS.decode("EPSG:4326", true);
                        } catch (NoSuchAuthorityCodeException e)
                        {
                            e.printStackTrace();
                        } catch (FactoryException e)
                        {
                            e.printStackTrace();
                        }

                        boolean lenient = true; // allow for some error due to different datums
                        MathTransform transform = null;

                        try
                        {
                        	// If either CRS is missing, transform stays null and no Longitude or
                        	// Latitude is written.
                        	if (dataCRS != null && geoCRS != null) {
                        		transform = CRS.findMathTransform(dataCRS, geoCRS, lenient);
                        	}
                        } catch (FactoryException e1)
                        {
                            e1.printStackTrace();
                        }

                        // Easting and Northing take the first coordinate untransformed; for a
                        // MultiPoint that is only the first member's.
                        if (simpleFeat.getDefaultGeometry().getClass()==MultiPoint.class)
                        {
                            if (simpleFeat.getAttribute("Easting")!=null)
                            {
                            	simpleFeat.setAttribute("Easting",((MultiPoint) simpleFeat.getDefaultGeometry()).getCoordinates()[0].x);
                            }
                            if (simpleFeat.getAttribute("Northing")!=null)
                            {
                            	simpleFeat.setAttribute("Northing",((MultiPoint) simpleFeat.getDefaultGeometry()).getCoordinates()[0].y);
                            }

                            Geometry geometry=(Geometry) simpleFeat.getDefaultGeometry();
                            Geometry geometryProjected = null;
							// Without a transform the Longitude and Latitude keep their values.
							if (transform != null) try
							{
								// JTS.transform returns a new geometry, so the feature's own
								// geometry keeps its original coordinates.
								geometryProjected = JTS.transform(geometry, transform);

	                            if (simpleFeat.getAttribute("Longitude")!=null)
	                            {
	                            	simpleFeat.setAttribute("Longitude",((MultiPoint) geometryProjected).getCoordinates()[0].x);
	                            }
	                            if (simpleFeat.getAttribute("Latitude")!=null)
	                            {
	                            	simpleFeat.setAttribute("Latitude",((MultiPoint) geometryProjected).getCoordinates()[0].y);
	                            }

							} catch (MismatchedDimensionException e)
							{
								e.printStackTrace();
							} catch (TransformException e)
							{
								e.printStackTrace();
							}

                        }

                        // Same steps as the MultiPoint case, using the single point.
                        if (simpleFeat.getDefaultGeometry().getClass()==Point.class)
                        {
                            if (simpleFeat.getAttribute("Easting")!=null)
                            {
                            	simpleFeat.setAttribute("Easting",((Point) simpleFeat.getDefaultGeometry()).getX());
                            }
                            if (simpleFeat.getAttribute("Northing")!=null)
                            {
                            	simpleFeat.setAttribute("Northing",((Point) simpleFeat.getDefaultGeometry()).getY());
                            }

                            Geometry geometry=(Geometry) simpleFeat.getDefaultGeometry();

                            Geometry geometryProjected = null;
							if (transform != null) try
							{
								geometryProjected = JTS.transform(geometry, transform);

	                            if (simpleFeat.getAttribute("Longitude")!=null)
	                            {
	                            	simpleFeat.setAttribute("Longitude",((Point) geometryProjected).getCoordinates()[0].x);
	                            }
	                            if (simpleFeat.getAttribute("Latitude")!=null)
	                            {
	                            	simpleFeat.setAttribute("Latitude",((Point) geometryProjected).getCoordinates()[0].y);
	                            }

							} catch (MismatchedDimensionException e)
							{
								e.printStackTrace();
							} catch (TransformException e)
							{
								e.printStackTrace();
							}

                        }

                        // Attributes come in schema order, so element i matches descriptor i.
                        Object[] obj=simpleFeat.getAttributes().toArray();

                        // Replace geometry values by their type name
                        for (int i=0;i<obj.length;i++)
                        {

                        	// Null attributes give an empty name and stay null; geometry values
                        	// become their simple class name, e.g. "Point".
                        	String objectClassName=obj[i] == null ? "" : obj[i].getClass().getSimpleName();
                        	if (objectClassName.equalsIgnoreCase("POINT") ||
                        			objectClassName.equalsIgnoreCase("MULTIPOINT") ||
                        			objectClassName.equalsIgnoreCase("MULTILINESTRING") ||
                        			objectClassName.equalsIgnoreCase("LINESTRING") ||
                        			objectClassName.equalsIgnoreCase("MULTIPOLYGON") ||
                        			objectClassName.equalsIgnoreCase("POLYGON"))
                        	{
                        		obj[i]=objectClassName;
                        	}
                        }

                        ArrayList<Object> temp_obj=new ArrayList<Object>(Arrays.asList(obj));

                        // -- Add feature identifier to the list
                        int pos=simpleFeat.getID().lastIndexOf( "." );
                        // The ID is the text after the last dot, e.g. "roads.17" gives 17; with no
                        // dot, lastIndexOf is -1 and the whole ID is used. A non-numeric suffix
                        // throws NumberFormatException, which the IOException handler below does
                        // not catch.
                        String id = simpleFeat.getID().substring( pos + 1 );

                        temp_obj.add(0,Integer.parseInt(id));

                        // -- Feature identifier added

                        Object[][] objarray= { temp_obj.toArray() };

                        // The Object[][] goes in as the varargs array, so exactly one row is
                        // published; SwingWorker may merge several publishes into one process
                        // call.
                        publish( objarray );
                        // Checked only after publishing, so the current row of a cancelled worker
                        // is still sent, and process discards it.
                        if (isCancelled())
                        {
                            listener.setCanceled( true );

                        }
                    }
                }
                , listener);
            } catch (IOException e)
            {
                // Store exception and have table model deal with it from head thread
                exception = e;
            }

            return results;
        }


        /**
         * Runs on the event dispatch thread, where cache is also read. If cache holds 10 rows and
         * 3 chunks arrive, rows 10 to 12 are reported as inserted.
         */
        protected void process( List<Object[]> chunks )
        {
            // Rows of a worker that loadFeatures replaced are dropped.
            if (isCancelled()) return;
            int start=cache.size();
            cache.addAll( chunks );
            int end=cache.size();

            fireTableRowsInserted( start, end - 1 );
        }
    };

	/**
	 * Loading starts right away and rows arrive asynchronously, so getRowCount grows from 0 after
	 * construction.
	 */
	public FeatureCollectionTableModel( FeatureCollection<SimpleFeatureType, SimpleFeature> mfeatures )
    {
		this.featuresLoaded=mfeatures;

		// Any column names read from this schema follow getColumnName's offset: column c uses
		// descriptor c-1. It is set before the worker starts, which reads it for every feature.
		this.schema=mfeatures.getSchema();

		this.load = new TableWorker( mfeatures );
		load.execute();

    }


	public void setEditable(boolean arg)
	{
		isEditable=arg;
	}

	public void loadFeatures( FeatureCollection<SimpleFeatureType, SimpleFeature> mfeatures )
	{
	    // Stop the old worker, then spawn one to load the features and update the schema
		load.cancel( false );
		load = null;

		// Clearing before fireTableStructureChanged means listeners see zero rows together with
		// the new columns.
		cache.clear();
		this.featuresLoaded=mfeatures;
		this.schema=mfeatures.getSchema();
		fireTableStructureChanged();
		load = new TableWorker( mfeatures );
		load.execute();

	}

	/**
	 * Stops background loading only; cache and the collection stay as they are.
	 */
	public void dispose()
	{
		load.cancel( false );
	}


	// ------- Table model implementation from here on after ---

    public String getColumnName(int column) 
    {
        
    	// Column 1 has a fixed label whatever attribute 0 is called. Only the exact names Area,
    	// Length, Northing and Easting get a unit suffix, so "Area_SqKm" is shown as is.
    	if (column==0) return "Feature identifer";
        	
    	if (column==1) return "Theme type";
    	
    	if (schema.getDescriptor(column-1).getLocalName().equalsIgnoreCase("Area"))
    	{
    		return schema.getDescriptor(column-1).getLocalName()+" (" + "square meters" +")";
    	}
    	
    	if (schema.getDescriptor(column-1).getLocalName().equalsIgnoreCase("Length"))
    	{
    		return schema.getDescriptor(column-1).getLocalName()+" (" + "meters" +")";
    	}
    	
    	if (schema.getDescriptor(column-1).getLocalName().equalsIgnoreCase("Northing"))
    	{
    		return schema.getDescriptor(column-1).getLocalName()+" (" + "meters" +")";
    	}
    	
    	if (schema.getDescriptor(column-1).getLocalName().equalsIgnoreCase("Easting"))
    	{
    		return schema.getDescriptor(column-1).getLocalName()+" (" + "meters" +")";
    	}
        
    	return schema.getDescriptor(column-1).getLocalName();
    }
    
    /**
     * One column is added for the ID; the count falls back to 1 after a load error or when reading
     * the schema throws.
     */
    public int getColumnCount() 
    {
        if (exception != null)
        {
            return 1;
        }

        try {
            return schema.getAttributeCount() +1;

        }catch( Exception e )
        {
            return 1;
        }
    }

    /**
     * Reports 1 row after a load error even if cache is empty; getValueAt then returns null for
     * it.
     */
    public int getRowCount() 
    {
        if (exception != null)
        {
            return 1;
        }
        
        return cache.size();
    }
    
    /**
     * Columns 0 and 1, the ID and geometry type, are never editable.
     */
    public boolean isCellEditable(int row,int col)
    {
    	if (isEditable)
    	{
    	    if (col>=2 && row>=0 ) return true;
    	    else return false;
    	}
    	
    	return false;
    }

    
    /**
     * The feature is taken by position in a fresh toArray copy on every edit, which assumes the
     * same order as cache. Column col writes attribute col-1, the same shift used by
     * getColumnName.
     */
    public void setValueAt(Object value, int row, int col)
    {
    	
        SimpleFeature currentFeature=null;

        if (col>=2 && row>=0) 
        {
        	currentFeature= (SimpleFeature) featuresLoaded.toArray()[row];
	        try 
	        {
	        	currentFeature.setAttribute(col-1,value);
	        	cache.get(row)[col]=value;
	        	
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        }
        
        // Fired even for columns below 2, where nothing was changed.
        this.fireTableCellUpdated( row, col );
    }
    
    /**
     * Removes the feature at the same index from both the collection and cache; an index past the
     * array throws before the try, and the delete event fires even if the try failed.
     */
    public void removeFeatureAt(int row)
    {
    	
        SimpleFeature currentFeature=null;

        if (row>=0) 
        {
        	currentFeature= (SimpleFeature) featuresLoaded.toArray()[row];
	        try 
	        {
	        	featuresLoaded.remove(currentFeature);	        	
	        	cache.remove(row);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        }
        
        this.fireTableRowsDeleted( row, row );
    }
    
    /**
     * Changes only the collection; cache and table events are left alone, so the row stays visible
     * until loadFeatures runs again.
     */
    public void removeFeature(SimpleFeature simpleFeat)
    {
    	
        try 
        {
        	featuresLoaded.remove(simpleFeat);	        	
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    

    /**
     * Rows not yet loaded give null; the column index is not checked against the row length.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
    	
        if( rowIndex< cache.size() ){
            Object row[] = cache.get(rowIndex);
            return row[columnIndex];
        }
        
        return null;
    }
    
	/**
	 * The schema last given to the constructor or loadFeatures, which getColumnName and
	 * getColumnCount also use.
	 */
	public SimpleFeatureType getSchema()
	{
		return schema;
		
	}

}
