package org.geotools.referencing;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

import org.geotools.referencing.crs.AbstractCRS;
import org.geotools.referencing.crs.DefaultDerivedCRS;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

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

    /** The system of an authority code, longitude (easting) first. */
    public static CoordinateReferenceSystem decode(String code) throws FactoryException {
        return decode(code, true);
    }

    /** The authority code of a system, or null when it has none. */
    public static String lookupIdentifier(CoordinateReferenceSystem crs, boolean fullScan) throws FactoryException {
        return crs instanceof AbstractCRS ? ((AbstractCRS) crs).getIdentifier() : null;
    }

    /** Whether the systems are the same, names and other metadata aside. */
    public static boolean equalsIgnoreMetadata(CoordinateReferenceSystem crs1, CoordinateReferenceSystem crs2) {
        return crs1 == crs2 || crs1 != null && crs2 != null && (crs1.equals(crs2) || crs1.toString().equals(crs2.toString()));
    }

    /**
     * The transform from one system to another: an image system (derived by an affine conversion)
     * is taken back to its map system, proj4j goes from map system to map system, and the target's
     * conversion is applied last.
     */
    public static MathTransform findMathTransform(CoordinateReferenceSystem sourceCRS,
            CoordinateReferenceSystem targetCRS, boolean lenient) throws FactoryException {
        final AffineTransform fromSource;
        try {
            fromSource = conversionFromMap(sourceCRS).createInverse();
        } catch (NoninvertibleTransformException e) {
            throw new FactoryException("No inverse of " + sourceCRS + ": " + e.getMessage());
        }
        final AffineTransform toTarget = conversionFromMap(targetCRS);
        AbstractCRS sourceMap = mapCRS(sourceCRS);
        AbstractCRS targetMap = mapCRS(targetCRS);
        final CoordinateTransform mapTransform = sourceMap.equals(targetMap) ? null
                : new CoordinateTransformFactory().createTransform(sourceMap.getProj4(), targetMap.getProj4());
        return (src, srcOff, dst, dstOff, numPts) -> {
            double[] points = new double[2 * numPts];
            fromSource.transform(src, srcOff, points, 0, numPts);
            if (mapTransform != null) {
                ProjCoordinate in = new ProjCoordinate();
                ProjCoordinate out = new ProjCoordinate();
                for (int i = 0; i < 2 * numPts; i += 2) {
                    in.x = points[i];
                    in.y = points[i + 1];
                    try {
                        mapTransform.transform(in, out);
                    } catch (RuntimeException e) {
                        throw new TransformException(e.getMessage());
                    }
                    points[i] = out.x;
                    points[i + 1] = out.y;
                }
            }
            toTarget.transform(points, 0, dst, dstOff, numPts);
        };
    }

    private static AbstractCRS mapCRS(CoordinateReferenceSystem crs) throws FactoryException {
        if (crs instanceof DefaultDerivedCRS) {
            return mapCRS(((DefaultDerivedCRS) crs).getBaseCRS());
        }
        if (crs instanceof AbstractCRS) {
            return (AbstractCRS) crs;
        }
        throw new FactoryException("Unknown reference system " + crs);
    }

    private static AffineTransform conversionFromMap(CoordinateReferenceSystem crs) {
        if (crs instanceof DefaultDerivedCRS) {
            AffineTransform conversion = conversionFromMap(((DefaultDerivedCRS) crs).getBaseCRS());
            conversion.preConcatenate(((DefaultDerivedCRS) crs).getConversionFromBase());
            return conversion;
        }
        return new AffineTransform();
    }
}
