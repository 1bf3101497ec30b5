package org.opengis.geometry;

/**
 * Stand-in for GeoAPI's failure on coordinates of the wrong number of dimensions.
 */
public class MismatchedDimensionException extends IllegalArgumentException {

    public MismatchedDimensionException(String message) {
        super(message);
    }
}
