package org.opengis.referencing.crs;

import org.opengis.referencing.cs.CoordinateSystem;

/**
 * Stand-in for GeoAPI's coordinate reference system.
 */
public interface CoordinateReferenceSystem {

    CoordinateSystem getCoordinateSystem();

    /** The system's name: here its authority code. */
    default String getName() {
        return toString();
    }
}
