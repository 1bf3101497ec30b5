package org.opengis.feature.type;

/**
 * Stand-in for GeoAPI's attribute descriptor: the name and type of one attribute of a feature
 * type.
 */
public interface AttributeDescriptor {

    String getLocalName();

    AttributeType getType();
}
