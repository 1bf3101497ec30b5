package org.geotools.referencing.crs;

import org.locationtech.proj4j.CRSFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.cs.CoordinateSystem;

/**
 * Stand-in for GeoTools' coordinate reference systems: one defined by an authority code and held
 * as a proj4j system, with longitude (or easting) first.
 */
public class AbstractCRS implements CoordinateReferenceSystem {

    private static final CRSFactory FACTORY = new CRSFactory();

    private final String identifier;
    private final org.locationtech.proj4j.CoordinateReferenceSystem proj4;

    /**
     * @param identifier an authority code such as "EPSG:32633"
     */
    public AbstractCRS(String identifier) {
        this.identifier = identifier;
        proj4 = FACTORY.createFromName(identifier);
    }

    /** The authority code, e.g. "EPSG:4326". */
    public String getIdentifier() {
        return identifier;
    }

    /** The system as proj4j holds it, for transforming coordinates. */
    public org.locationtech.proj4j.CoordinateReferenceSystem getProj4() {
        return proj4;
    }

    public CoordinateSystem getCoordinateSystem() {
        final String unit = proj4.getProjection().isGeographic() ? "\u00b0"
                : proj4.getProjection().getUnits().abbreviation;
        return dimension -> () -> unit;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AbstractCRS && ((AbstractCRS) o).identifier.equalsIgnoreCase(identifier);
    }

    @Override
    public int hashCode() {
        return identifier.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        return identifier;
    }
}
