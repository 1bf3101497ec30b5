package org.geotools.referencing.crs;

import java.awt.geom.AffineTransform;

import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.cs.CoordinateSystem;

/**
 * Stand-in for GeoTools' derived reference system: coordinates given by an affine conversion
 * from a base system, e.g. the pixel coordinates of an image from its map coordinates.
 */
public class DefaultDerivedCRS implements CoordinateReferenceSystem {

    private final String name;
    private final CoordinateReferenceSystem baseCRS;
    private final AffineTransform conversionFromBase;

    public DefaultDerivedCRS(String name, CoordinateReferenceSystem baseCRS, AffineTransform conversionFromBase) {
        this.name = name;
        this.baseCRS = baseCRS;
        this.conversionFromBase = new AffineTransform(conversionFromBase);
    }

    /** The system this one is derived from. */
    public CoordinateReferenceSystem getBaseCRS() {
        return baseCRS;
    }

    /** Takes coordinates of the base system to this one's. */
    public AffineTransform getConversionFromBase() {
        return new AffineTransform(conversionFromBase);
    }

    public CoordinateSystem getCoordinateSystem() {
        return dimension -> () -> "pixel";
    }

    @Override
    public String toString() {
        return name + " [" + baseCRS + ", " + conversionFromBase + "]";
    }
}
