package org.opengis.referencing.cs;

/**
 * Stand-in for GeoAPI's coordinate system: the axes of a reference system.
 */
public interface CoordinateSystem {

    CoordinateSystemAxis getAxis(int dimension);
}
