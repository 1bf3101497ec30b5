package org.geotools.referencing.crs;

/**
 * Stand-in for GeoTools' geographic reference systems.
 */
public class DefaultGeographicCRS extends AbstractCRS {

    /** Longitude and latitude in degrees on the WGS84 ellipsoid. */
    public static final DefaultGeographicCRS WGS84 = new DefaultGeographicCRS("EPSG:4326");

    public DefaultGeographicCRS(String identifier) {
        super(identifier);
    }
}
