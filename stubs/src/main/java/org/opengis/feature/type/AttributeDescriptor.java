package org.opengis.feature.type;

/**
 * Stand-in for GeoAPI's attribute descriptor: the name and type of one attribute of a feature
 * type.
 */
public interface AttributeDescriptor {

    String getLocalName();

    AttributeType getType();

    /** The attribute's name. */
    default Name getName() {
        return new org.geotools.feature.NameImpl(null, getLocalName());
    }

    /** The value new features take; none here. */
    default Object getDefaultValue() {
        return null;
    }
}
