package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import com.vividsolutions.jts.geom.Geometry;

import org.geotools.feature.NameImpl;
import org.geotools.feature.type.AttributeDescriptorImpl;
import org.geotools.feature.type.GeometryDescriptorImpl;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for GeoTools' builder of simple feature types: attributes are added in order; those
 * bound to a JTS geometry class take the reference system set before.
 */
public class SimpleFeatureTypeBuilder {

    private String name;
    private String namespaceURI;
    private CoordinateReferenceSystem crs;
    private final List<AttributeDescriptor> descriptors = new ArrayList<AttributeDescriptor>();

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespaceURI(String namespaceURI) {
        this.namespaceURI = namespaceURI;
    }

    /** The reference system of the geometry attributes added from now on. */
    public void setCRS(CoordinateReferenceSystem crs) {
        this.crs = crs;
    }

    /** Names the default geometry; the first geometry attribute is the default one here. */
    public void setDefaultGeometry(String name) {
    }

    public void add(String name, Class<?> binding) {
        descriptors.add(Geometry.class.isAssignableFrom(binding)
                ? new GeometryDescriptorImpl(name, binding, crs) : new AttributeDescriptorImpl(name, binding));
    }

    /** Starts again from the type: its name, reference system and attributes. */
    public void init(SimpleFeatureType type) {
        name = type.getTypeName();
        crs = type.getCoordinateReferenceSystem();
        descriptors.clear();
        descriptors.addAll(type.getAttributeDescriptors());
    }

    /** Takes out the attribute of that name; returns it, or null when there is none. */
    public AttributeDescriptor remove(String attributeName) {
        for (AttributeDescriptor descriptor : descriptors) {
            if (descriptor.getLocalName().equals(attributeName)) {
                descriptors.remove(descriptor);
                return descriptor;
            }
        }
        return null;
    }

    /** The type of the attributes added so far; the builder is then empty again. */
    public SimpleFeatureType buildFeatureType() {
        SimpleFeatureType type = new SimpleFeatureTypeImpl(new NameImpl(namespaceURI, name), descriptors);
        descriptors.clear();
        return type;
    }

    /** The same type with its geometries in another reference system. */
    public static SimpleFeatureType retype(SimpleFeatureType original, CoordinateReferenceSystem crs) {
        List<AttributeDescriptor> retyped = new ArrayList<AttributeDescriptor>();
        for (AttributeDescriptor descriptor : original.getAttributeDescriptors()) {
            retyped.add(descriptor instanceof GeometryDescriptor
                    ? new GeometryDescriptorImpl(descriptor.getLocalName(), descriptor.getType().getBinding(), crs)
                    : descriptor);
        }
        return new SimpleFeatureTypeImpl(original.getName(), retyped);
    }
}
