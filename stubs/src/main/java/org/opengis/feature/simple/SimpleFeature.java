package org.opengis.feature.simple;

import java.util.List;

import org.opengis.feature.Feature;
import org.opengis.filter.identity.FeatureId;

/**
 * Stand-in for GeoAPI's simple feature: one geometry and flat attributes, in the order of its
 * type.
 */
public interface SimpleFeature extends Feature {

    String getID();

    FeatureId getIdentifier();

    int getAttributeCount();

    void setAttribute(int index, Object value);

    SimpleFeatureType getFeatureType();

    /** The same as getFeatureType. */
    SimpleFeatureType getType();

    List<Object> getAttributes();

    /** Sets the attributes in the order of the type. */
    void setAttributes(List<Object> values);

    Object getAttribute(int index);

    /** The value of the attribute of that name, or null when the type has none. */
    Object getAttribute(String name);

    default Object getAttribute(org.opengis.feature.type.Name name) {
        return getAttribute(name.getLocalPart());
    }

    void setAttribute(String name, Object value);

    Object getDefaultGeometry();

    void setDefaultGeometry(Object geometry);

    /** The default geometry as an attribute. */
    org.opengis.feature.GeometryAttribute getDefaultGeometryProperty();

    /** Sets the default geometry to the attribute's value. */
    void setDefaultGeometryProperty(org.opengis.feature.GeometryAttribute geometryAttribute);
}
