package org.opengis.feature.type;

/**
 * Stand-in for GeoAPI's attribute type: the Java class an attribute's values have.
 */
public interface AttributeType {

    Class<?> getBinding();

    /** The type's name: that of its binding, e.g. "Point" or "MultiPolygon". */
    default Name getName() {
        return new org.geotools.feature.NameImpl(null, getBinding().getSimpleName());
    }
}
