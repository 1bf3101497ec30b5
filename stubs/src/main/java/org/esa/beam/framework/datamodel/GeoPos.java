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

    /** The latitude as degrees, minutes and seconds with N or S, e.g. 45°30'12" N. */
    public String getLatString() {
        return toDegreeString(lat, "N", "S");
    }

    /** The longitude as degrees, minutes and seconds with E or W, e.g. 12°5'0" E. */
    public String getLonString() {
        return toDegreeString(lon, "E", "W");
    }

    private static String toDegreeString(float value, String positive, String negative) {
        long seconds = Math.round(Math.abs(value) * 3600.0);
        return seconds / 3600 + "\u00b0" + seconds / 60 % 60 + "'" + seconds % 60 + "\" "
                + (value < 0 ? negative : positive);
    }

    @Override
    public String toString() {
        return "GeoPos(" + lat + ", " + lon + ")";
    }
}
