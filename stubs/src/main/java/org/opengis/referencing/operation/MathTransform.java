package org.opengis.referencing.operation;

/**
 * Stand-in for GeoAPI's coordinate transform between two reference systems.
 */
public interface MathTransform {

    /**
     * Transforms numPts points held as (x, y) pairs in srcPts from srcOff into dstPts from dstOff;
     * the arrays may be the same.
     */
    void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts) throws TransformException;
}
