package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's geographic position: latitude and longitude in degrees (WGS84).
 */
public class GeoPos {

    public float lat;
    public float lon;

    public GeoPos() {
    }

    public GeoPos(float lat, float lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }

    @Override
    public String toString() {
        return "GeoPos(" + lat + ", " + lon + ")";
    }
}
