package org.geotools.referencing;

import net.sf.geographiclib.Geodesic;

/**
 * Stand-in for GeoTools' geodetic calculator: the shortest distance over the WGS84 ellipsoid
 * between a starting and a destination point, handed on to GeographicLib.
 */
public class GeodeticCalculator {

    private double startLon;
    private double startLat;
    private double destLon;
    private double destLat;

    /** @param longitude degrees east, latitude degrees north */
    public void setStartingGeographicPoint(double longitude, double latitude) {
        startLon = longitude;
        startLat = latitude;
    }

    /** @param longitude degrees east, latitude degrees north */
    public void setDestinationGeographicPoint(double longitude, double latitude) {
        destLon = longitude;
        destLat = latitude;
    }

    /** The geodesic distance in metres. */
    public double getOrthodromicDistance() {
        return Geodesic.WGS84.Inverse(startLat, startLon, destLat, destLon).s12;
    }
}
