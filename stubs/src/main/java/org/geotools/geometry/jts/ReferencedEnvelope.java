package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.Envelope;

import org.geotools.referencing.crs.AbstractCRS;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.TransformException;

/**
 * Stand-in for GeoTools' envelope with a reference system.
 */
public class ReferencedEnvelope extends Envelope {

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

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return crs;
    }

    /**
     * The envelope of this one's outline, sampled along its edges, in another reference system.
     */
    public ReferencedEnvelope transform(CoordinateReferenceSystem targetCRS, boolean lenient)
            throws TransformException, FactoryException {
        if (!(crs instanceof AbstractCRS) || !(targetCRS instanceof AbstractCRS)) {
            throw new FactoryException("No transform from " + crs + " to " + targetCRS);
        }
        CoordinateTransform transform = new CoordinateTransformFactory().createTransform(
                ((AbstractCRS) crs).getProj4(), ((AbstractCRS) targetCRS).getProj4());
        Envelope result = new Envelope();
        ProjCoordinate out = new ProjCoordinate();
        int steps = 10;
        for (int i = 0; i <= steps; i++) {
            double fx = getMinX() + getWidth() * i / steps;
            double fy = getMinY() + getHeight() * i / steps;
            double[][] points = {{fx, getMinY()}, {fx, getMaxY()}, {getMinX(), fy}, {getMaxX(), fy}};
            for (double[] p : points) {
                try {
                    transform.transform(new ProjCoordinate(p[0], p[1]), out);
                } catch (RuntimeException e) {
                    throw new TransformException(e.getMessage());
                }
                result.expandToInclude(out.x, out.y);
            }
        }
        return new ReferencedEnvelope(result.getMinX(), result.getMaxX(), result.getMinY(), result.getMaxY(), targetCRS);
    }
}
