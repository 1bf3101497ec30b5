package org.opengis.filter;

import org.opengis.filter.expression.Expression;

/**
 * Stand-in for GeoAPI's factory of filters and expressions.
 */
public interface FilterFactory {

    /** An expression whose value is always the object given. */
    Expression literal(Object value);
}
