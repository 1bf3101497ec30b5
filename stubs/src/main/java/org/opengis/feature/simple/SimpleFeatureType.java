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

    /** The attributes, as getAttributeDescriptors. */
    List<AttributeDescriptor> getDescriptors();

    int getAttributeCount();

    /** The position of the attribute of that name, or -1. */
    int indexOf(String name);

    AttributeDescriptor getDescriptor(int index);

    /** The attribute of that name, or null. */
    AttributeDescriptor getDescriptor(String name);
}
