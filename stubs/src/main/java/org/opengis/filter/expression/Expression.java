package org.opengis.filter.expression;

/**
 * Stand-in for GeoAPI's expression: a value computed from an object, e.g. a feature.
 */
public interface Expression {

    /** The value for the object. */
    Object evaluate(Object object);
}
