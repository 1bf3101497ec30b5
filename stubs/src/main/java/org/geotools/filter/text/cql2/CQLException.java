package org.geotools.filter.text.cql2;

/**
 * Stand-in for GeoTools' error of a CQL text that does not parse.
 */
public class CQLException extends Exception {

    public CQLException(String message) {
        super(message);
    }
}
