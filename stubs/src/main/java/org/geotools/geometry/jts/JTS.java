/*
 * Transforms geometries and envelopes using only MathTransform.transform. An envelope is sampled
 * at eleven steps (0 to 10 tenths) along each of its four edges, 44 points in all, corners
 * repeated. A geometry's clone is rewritten point by point, stopping at the first failed point and
 * then rethrowing that error.
 */
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.CoordinateSequenceFilter;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * Stand-in for GeoTools' helpers between JTS geometries and reference system transforms.
 */
public final class JTS {

    private JTS() {
    }

    /**
     * The envelope of the transformed envelope, its edges followed at ten points each so curved
     * images of them are covered.
     */
    public static Envelope transform(Envelope envelope, MathTransform transform) throws TransformException {
        Envelope result = new Envelope();
        double[] point = new double[2];
        for (int i = 0; i <= 10; i++) {
            double t = i / 10.0;
            double x = envelope.getMinX() + t * envelope.getWidth();
            double y = envelope.getMinY() + t * envelope.getHeight();
            double[][] edges = {{x, envelope.getMinY()}, {x, envelope.getMaxY()}, {envelope.getMinX(), y}, {envelope.getMaxX(), y}};
            for (double[] edge : edges) {
                transform.transform(edge, 0, point, 0, 1);
                result.expandToInclude(point[0], point[1]);
            }
        }
        return result;
    }

    /** A copy of the geometry with each coordinate transformed (z kept). */
    public static Geometry transform(Geometry geometry, final MathTransform transform)
            throws MismatchedDimensionException, TransformException {
        Geometry copy = (Geometry) geometry.clone();
        final TransformException[] failure = new TransformException[1];
        copy.apply(new CoordinateSequenceFilter() {
            private final double[] point = new double[2];

            public void filter(CoordinateSequence sequence, int i) {
                Coordinate c = sequence.getCoordinate(i);
                point[0] = c.x;
                point[1] = c.y;
                try {
                    transform.transform(point, 0, point, 0, 1);
                } catch (TransformException e) {
                    failure[0] = e;
                }
                sequence.setOrdinate(i, CoordinateSequence.X, point[0]);
                sequence.setOrdinate(i, CoordinateSequence.Y, point[1]);
            }

            public boolean isDone() {
                return failure[0] != null;
            }

            public boolean isGeometryChanged() {
                return true;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return copy;
    }
}
