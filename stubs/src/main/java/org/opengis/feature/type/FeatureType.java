package org.opengis.feature.type;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for GeoAPI's feature type: the schema of a kind of feature.
 */
public interface FeatureType {

    Name getName();

    /** The default geometry attribute, or null when the type has none. */
    GeometryDescriptor getGeometryDescriptor();

    /** The reference system of the geometries, or null when the data names none. */
    CoordinateReferenceSystem getCoordinateReferenceSystem();
}
