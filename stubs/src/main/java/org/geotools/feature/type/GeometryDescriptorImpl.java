package org.geotools.feature.type;

import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.GeometryType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for GeoTools' geometry attribute descriptor: a geometry attribute with the reference
 * system of its coordinates (null when unknown).
 */
public class GeometryDescriptorImpl extends AttributeDescriptorImpl implements GeometryDescriptor {

    private final CoordinateReferenceSystem crs;

    public GeometryDescriptorImpl(String localName, Class<?> binding, CoordinateReferenceSystem crs) {
        super(localName, binding);
        this.crs = crs;
    }

    @Override
    public GeometryType getType() {
        final Class<?> binding = super.getType().getBinding();
        return () -> binding;
    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return crs;
    }
}
