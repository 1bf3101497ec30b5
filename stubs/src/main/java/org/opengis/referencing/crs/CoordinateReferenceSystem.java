package org.opengis.referencing.crs;

import org.opengis.referencing.cs.CoordinateSystem;

/**
 * Stand-in for GeoAPI's coordinate reference system.
 */
public interface CoordinateReferenceSystem {

    CoordinateSystem getCoordinateSystem();
}
