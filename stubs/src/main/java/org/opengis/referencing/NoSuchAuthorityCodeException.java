package org.opengis.referencing;

/**
 * Stand-in for GeoAPI's error of an authority code that names no reference system.
 */
public class NoSuchAuthorityCodeException extends FactoryException {

    public NoSuchAuthorityCodeException(String message) {
        super(message);
    }
}
