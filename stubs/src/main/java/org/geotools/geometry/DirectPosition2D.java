package org.geotools.geometry;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for GeoTools' position of two coordinates in a reference system.
 */
public class DirectPosition2D {

    public double x;
    public double y;

    public DirectPosition2D(CoordinateReferenceSystem crs, double x, double y) {
        this.x = x;
        this.y = y;
    }
}
