package org.opengis.feature.simple;

import java.util.List;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.FeatureType;

/**
 * Stand-in for GeoAPI's simple feature type: a schema of one geometry and flat attributes, in a
 * fixed order.
 */
public interface SimpleFeatureType extends FeatureType {

    String getTypeName();

    List<AttributeDescriptor> getAttributeDescriptors();

    int getAttributeCount();

    AttributeDescriptor getDescriptor(int index);

    /** The attribute of that name, or null. */
    AttributeDescriptor getDescriptor(String name);
}
