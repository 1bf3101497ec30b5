package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.Envelope;

import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * Stand-in for GeoTools' envelope with a reference system.
 */
public class ReferencedEnvelope extends Envelope {

    /**
     * The reference system is used only by transform, and unlike GeoTools this stub offers no
     * getter for it.
     */
    private final CoordinateReferenceSystem crs;

    public ReferencedEnvelope(double x1, double x2, double y1, double y2, CoordinateReferenceSystem crs) {
        super(x1, x2, y1, y2);
        this.crs = crs;
    }

    /** The envelope, which may be empty (null), in a reference system. */
    public ReferencedEnvelope(Envelope envelope, CoordinateReferenceSystem crs) {
        super(envelope);
        this.crs = crs;
    }

    /**
     * The envelope of this one's outline, sampled along its edges, in another reference system.
     */
    public ReferencedEnvelope transform(CoordinateReferenceSystem targetCRS, boolean lenient)
            throws TransformException, FactoryException {
        MathTransform transform = CRS.findMathTransform(crs, targetCRS, lenient);
        Envelope result = new Envelope();
        int steps = 10;
        for (int i = 0; i <= steps; i++) {
            double fx = getMinX() + getWidth() * i / steps;
            double fy = getMinY() + getHeight() * i / steps;
            double[] points = {fx, getMinY(), fx, getMaxY(), getMinX(), fy, getMaxX(), fy};
            transform.transform(points, 0, points, 0, 4);
            for (int p = 0; p < points.length; p += 2) {
                result.expandToInclude(points[p], points[p + 1]);
            }
        }
        return new ReferencedEnvelope(result.getMinX(), result.getMaxX(), result.getMinY(), result.getMaxY(), targetCRS);
    }
}
