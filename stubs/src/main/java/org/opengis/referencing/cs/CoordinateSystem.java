package org.opengis.referencing.cs;

/**
 * Stand-in for GeoAPI's coordinate system: the axes of a reference system.
 */
public interface CoordinateSystem {

    CoordinateSystemAxis getAxis(int dimension);

    /** A name telling the unit of the axes. */
    default String getName() {
        return "axes in " + getAxis(0).getUnit();
    }
}
