package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.Name;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for GeoTools' simple feature type: a name and an ordered list of attributes, the
 * first geometry among them being the default one.
 */
public class SimpleFeatureTypeImpl implements SimpleFeatureType {

    private final Name name;
    private final List<AttributeDescriptor> descriptors;

    public SimpleFeatureTypeImpl(Name name, List<AttributeDescriptor> descriptors) {
        this.name = name;
        this.descriptors = Collections.unmodifiableList(new ArrayList<AttributeDescriptor>(descriptors));
    }

    public Name getName() {
        return name;
    }

    public String getTypeName() {
        return name.getLocalPart();
    }

    public List<AttributeDescriptor> getAttributeDescriptors() {
        return descriptors;
    }

    public int getAttributeCount() {
        return descriptors.size();
    }

    public AttributeDescriptor getDescriptor(int index) {
        return descriptors.get(index);
    }

    public AttributeDescriptor getDescriptor(String name) {
        int index = indexOf(name);
        return index < 0 ? null : descriptors.get(index);
    }

    public List<AttributeDescriptor> getDescriptors() {
        return descriptors;
    }

    public int indexOf(String name) {
        for (int i = 0; i < descriptors.size(); i++) {
            if (descriptors.get(i).getLocalName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The default geometry here is the first geometry attribute, whereas GeoTools' type takes its
     * default geometry as a separate constructor argument.
     */
    public GeometryDescriptor getGeometryDescriptor() {
        for (AttributeDescriptor descriptor : descriptors) {
            if (descriptor instanceof GeometryDescriptor) {
                return (GeometryDescriptor) descriptor;
            }
        }
        return null;
    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        GeometryDescriptor geometry = getGeometryDescriptor();
        return geometry == null ? null : geometry.getCoordinateReferenceSystem();
    }

    @Override
    public String toString() {
        return name + descriptors.toString();
    }
}
