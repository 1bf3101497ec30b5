package org.opengis.referencing;

/**
 * Stand-in for GeoAPI's failure to create a referencing object, e.g. from an unknown code.
 */
public class FactoryException extends Exception {

    public FactoryException(String message) {
        super(message);
    }
}
