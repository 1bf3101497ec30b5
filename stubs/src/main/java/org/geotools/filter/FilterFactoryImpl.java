package org.geotools.filter;

import org.opengis.filter.FilterFactory;
import org.opengis.filter.expression.Expression;

/**
 * Stand-in for GeoTools' factory of filters and expressions.
 */
public class FilterFactoryImpl implements FilterFactory {

    public Expression literal(final Object value) {
        return new Expression() {
            public Object evaluate(Object object) {
                return value;
            }

            @Override
            public String toString() {
                return String.valueOf(value);
            }
        };
    }
}
