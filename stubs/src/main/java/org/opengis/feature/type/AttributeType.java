package org.opengis.feature.type;

/**
 * Stand-in for GeoAPI's attribute type: the Java class an attribute's values have.
 */
public interface AttributeType {

    Class<?> getBinding();
}
