package org.opengis.referencing.operation;

/**
 * Stand-in for GeoAPI's failure to transform coordinates.
 */
public class TransformException extends Exception {

    public TransformException(String message) {
        super(message);
    }
}
