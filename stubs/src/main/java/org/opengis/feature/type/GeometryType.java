package org.opengis.feature.type;

/**
 * Stand-in for GeoAPI's geometry type: an attribute type bound to a JTS geometry class.
 */
public interface GeometryType extends AttributeType {
}
