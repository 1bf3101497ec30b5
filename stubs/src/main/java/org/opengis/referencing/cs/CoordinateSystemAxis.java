package org.opengis.referencing.cs;

/**
 * Stand-in for GeoAPI's coordinate system axis.
 */
public interface CoordinateSystemAxis {

    /** The unit of the axis; its string form is the unit's symbol, e.g. "°" or "m". */
    Object getUnit();
}
