package org.geotools.referencing;

import org.geotools.referencing.crs.AbstractCRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for GeoTools' reference system utilities, decoding authority codes through proj4j.
 */
public final class CRS {

    private CRS() {
    }

    /**
     * The system of an authority code such as "EPSG:32633"; axes are always longitude (easting)
     * first here.
     */
    public static CoordinateReferenceSystem decode(String code, boolean longitudeFirst) throws FactoryException {
        try {
            return new AbstractCRS(code.trim().toUpperCase());
        } catch (RuntimeException e) {
            throw new FactoryException("No reference system for code '" + code + "': " + e.getMessage());
        }
    }

    /** The authority code of a system, or null when it has none. */
    public static String lookupIdentifier(CoordinateReferenceSystem crs, boolean fullScan) throws FactoryException {
        return crs instanceof AbstractCRS ? ((AbstractCRS) crs).getIdentifier() : null;
    }
}
