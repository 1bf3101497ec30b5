package org.opengis.feature.type;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for GeoAPI's geometry attribute descriptor: a geometry attribute and the reference
 * system of its coordinates.
 */
public interface GeometryDescriptor extends AttributeDescriptor {

    GeometryType getType();

    CoordinateReferenceSystem getCoordinateReferenceSystem();
}
