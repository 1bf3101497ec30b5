package org.opengis.filter;

import org.opengis.filter.expression.Expression;

/**
 * Stand-in for GeoAPI's factory of filters on feature properties, spatial ones included.
 */
public interface FilterFactory2 extends FilterFactory {

    /** The value of the feature's attribute of that name. */
    Expression property(String name);

    /** Whether the geometry's envelope overlaps the box; srs names the box's reference system. */
    Filter bbox(Expression geometry, double minx, double miny, double maxx, double maxy, String srs);

    /** Whether the two geometries share a point. */
    Filter intersects(Expression geometry1, Expression geometry2);

    /** Whether the first geometry holds the whole of the second. */
    Filter contains(Expression geometry1, Expression geometry2);

    /** The identifier of a feature. */
    org.opengis.filter.identity.FeatureId featureId(String id);

    /** Whether the object is a feature with one of the identifiers. */
    Filter id(java.util.Set<? extends org.opengis.filter.identity.FeatureId> ids);
}
