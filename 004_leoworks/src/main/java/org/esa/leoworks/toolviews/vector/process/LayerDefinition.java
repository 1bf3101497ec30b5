/*
 * Describes a vector layer: its name, disk folder, coordinate reference system, geometry type and
 * a list of fields whose types are held as text names. The MapLayer constructor copies title, CRS
 * and detected geometry type from the layer's schema and seeds the list with a SHAPE field, typed
 * by the geometry name, and an integer FID field. getFieldType turns each type name into a Java
 * class. Both it and getNewGeometryType overwrite the stored geometry type when they meet a
 * geometry name, so calling them can change what later geometry queries return.
 */
package org.esa.leoworks.toolviews.vector.process;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.Date;

import org.geotools.data.FeatureSource;
import org.geotools.map.MapLayer;
import org.opengis.feature.type.FeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class LayerDefinition {

	/**
	 * Starts as UNKNOWN and changes only through the MapLayer constructor, setNewGeometryType, or
	 * a geometry-named field read by getNewGeometryType or getFieldType.
	 */
	private GeometryTypes mapLayerGeometryType= GeometryTypes.UNKNOWN;
	private String mapLayerDiskFolder=null;
	private String mapLayerName=null;
	private CoordinateReferenceSystem mapLayerCRS=null; 
	private ArrayList<FieldDefinition> mapLayerFields=null;
	
	public LayerDefinition() {
		mapLayerFields=new ArrayList<FieldDefinition>();
	}
	/**
	 * this() runs first so the field list exists before SHAPE and FID are added; a null layer
	 * leaves name, folder and CRS null, the type UNKNOWN and the list empty.
	 */
	public LayerDefinition(MapLayer layer) {
		this();
		if (layer!=null) {
			FeatureSource layerFeatureSource=layer.getFeatureSource();
			FeatureType layerFeatureType = layerFeatureSource.getSchema();
		    CoordinateReferenceSystem layerCRS = layer.getFeatureSource().getSchema().getCoordinateReferenceSystem();
		    mapLayerName = layer.getTitle();
			mapLayerDiskFolder=null;
		    mapLayerCRS = layerCRS;
		    if (layerFeatureType.getGeometryDescriptor()!=null) { 
		    	mapLayerGeometryType = mapLayerGeometryType.detect(layerFeatureType.getGeometryDescriptor().getType()); 
		    }else {
		    	System.out.println("GEt Geometry is null");
		    	mapLayerGeometryType = GeometryTypes.UNKNOWN;
		    }
		    System.out.println("Selected Geometry:"+this.mapLayerGeometryType);
		    // SHAPE's type is the enum constant's name, for example POINT, which getFieldType
		    // later maps back to Point.class; UNKNOWN matches no case there and yields null.
		    mapLayerFields.add(new FieldDefinition("SHAPE",mapLayerGeometryType.name()));
		    mapLayerFields.add(new FieldDefinition("FID","Integer"));
		}
	}
	
	/**
	 * Scans every field and keeps the last geometry name found, ignoring case; for fields
	 * [SHAPE:POINT, X:Double, Y:POLYGON] the result is POLYGON. With no geometry-named field, the
	 * stored type is returned unchanged.
	 */
	public GeometryTypes getNewGeometryType() {
		int fieldCount=this.mapLayerFields.size();

		for (int i=0; i<fieldCount; i++) {
			FieldDefinition fd=this.mapLayerFields.get(i);
			if (fd.getFieldType().equalsIgnoreCase("POINT")) { this.mapLayerGeometryType = GeometryTypes.POINT; }
			if (fd.getFieldType().equalsIgnoreCase("LineString")) { this.mapLayerGeometryType = GeometryTypes.LINESTRING; }
			if (fd.getFieldType().equalsIgnoreCase("POLYGON")) { this.mapLayerGeometryType = GeometryTypes.POLYGON; }
		}
		return mapLayerGeometryType;
	}
	public void setNewGeometryType(GeometryTypes newGeometryType) {
		this.mapLayerGeometryType=newGeometryType;
	}
	
	public String getLayerDiskFolder() {
		return mapLayerDiskFolder;
	}
	public void setLayerDiskFolder(String layerDiskFolder) {
		this.mapLayerDiskFolder = layerDiskFolder;
	}
	
	public String getLayerName() {
		return mapLayerName;
	}
	public void setLayerName(String layerName) {
		this.mapLayerName = layerName;
	}
	
	public CoordinateReferenceSystem getLayerCRS() {
		return mapLayerCRS;
	}
	public void setLayerCRS(CoordinateReferenceSystem layerCRS) {
		this.mapLayerCRS = layerCRS;
	}
	
	public ArrayList<FieldDefinition> getLayerFields() {
		return mapLayerFields;
	}
	/**
	 * A list set to null here is recreated by AddFieldDefinition, but getNewGeometryType,
	 * getFieldName and getFieldType read the list directly and would throw NullPointerException.
	 */
	public void setLayerFields(ArrayList<FieldDefinition> layerFields) {
		this.mapLayerFields = layerFields;
	}
	
	/**
	 * Field names are not checked, so the same name can be added more than once.
	 */
	public void AddFieldDefinition(FieldDefinition fd) {
		if (mapLayerFields==null) {
			try { mapLayerFields=new ArrayList<FieldDefinition>();
		    } catch (Exception ex) {
		    	System.out.println(ex.getMessage());
		    	ex.printStackTrace();
		    	return;
		    }
		}
		this.mapLayerFields.add(fd);
	}
	
	/**
	 * The index must lie in 0..size-1, or ArrayList throws IndexOutOfBoundsException.
	 */
	public String getFieldName(int fieldDefIndex) {
		FieldDefinition fd=this.mapLayerFields.get(fieldDefIndex);
		return fd.getFieldName();
	}
	
	/**
	 * A geometry name also sets the stored geometry type before its class is returned, so mapping
	 * the fields in order leaves the type of the last geometry field. Calendar date maps to
	 * java.util.Date, and any name not listed returns null.
	 */
	@SuppressWarnings("unchecked")
	public Class getFieldType(int fieldDefIndex) {
		FieldDefinition fd=this.mapLayerFields.get(fieldDefIndex);
		if (fd.getFieldType().equalsIgnoreCase("POINT")) { 
			this.mapLayerGeometryType = GeometryTypes.POINT;
			return Point.class; }
		if (fd.getFieldType().equalsIgnoreCase("LINESTRING")) { 
			this.mapLayerGeometryType = GeometryTypes.LINESTRING;
			return LineString.class; }
		if (fd.getFieldType().equalsIgnoreCase("POLYGON")) { 
			this.mapLayerGeometryType = GeometryTypes.POLYGON;
			return Polygon.class; }
		if (fd.getFieldType().equalsIgnoreCase("String")) { return String.class; }
		if (fd.getFieldType().equalsIgnoreCase("Calendar date")) { return java.util.Date.class; }
		if (fd.getFieldType().equalsIgnoreCase("Short integer")) { return Short.class; }
		// Integer maps to Long, the same class as Long Integer, so FID values are read as Long.
		if (fd.getFieldType().equalsIgnoreCase("Integer")) { return Long.class; }
		if (fd.getFieldType().equalsIgnoreCase("Long Integer")) { return Long.class; }
		if (fd.getFieldType().equalsIgnoreCase("Float")) { return Float.class; }
		if (fd.getFieldType().equalsIgnoreCase("Double")) { return Double.class; }
		return null;
	}
	
}
