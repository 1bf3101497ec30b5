package org.opengis.filter;

/**
 * Stand-in for GeoAPI's filter: a test that an object, e.g. a feature, passes or fails.
 */
public interface Filter {

    /** Whether the object passes. */
    boolean evaluate(Object object);
}
