package org.geotools.filter;

import java.util.Set;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.identity.FeatureId;

/**
 * Stand-in for GeoTools' factory of filters and expressions. Spatial filters compare JTS
 * geometries; an envelope stands for its rectangle.
 */
public class FilterFactoryImpl implements FilterFactory2 {

    private static final GeometryFactory GEOMETRIES = new GeometryFactory();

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

    public Expression property(final String name) {
        return new Expression() {
            public Object evaluate(Object object) {
                // Only a SimpleFeature yields a value here, whereas GeoTools' property names also
                // read other objects through property accessors.
                return object instanceof SimpleFeature ? ((SimpleFeature) object).getAttribute(name) : null;
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    /**
     * The srs argument is ignored, so the box is compared in the geometry's own coordinates,
     * whereas GeoTools keeps the srs on its BBOX filter.
     */
    public Filter bbox(Expression geometry, double minx, double miny, double maxx, double maxy, String srs) {
        final Envelope box = new Envelope(minx, maxx, miny, maxy);
        return object -> {
            Geometry g = toGeometry(geometry.evaluate(object));
            return g != null && box.intersects(g.getEnvelopeInternal());
        };
    }

    public Filter intersects(Expression geometry1, Expression geometry2) {
        return object -> {
            Geometry g1 = toGeometry(geometry1.evaluate(object));
            Geometry g2 = toGeometry(geometry2.evaluate(object));
            return g1 != null && g2 != null && g1.intersects(g2);
        };
    }

    public Filter contains(Expression geometry1, Expression geometry2) {
        return object -> {
            Geometry g1 = toGeometry(geometry1.evaluate(object));
            Geometry g2 = toGeometry(geometry2.evaluate(object));
            return g1 != null && g2 != null && g1.contains(g2);
        };
    }

    /** A geometry, the rectangle of an envelope, or null for other values. */
    static Geometry toGeometry(Object value) {
        return value instanceof Geometry ? (Geometry) value
                : value instanceof Envelope ? GEOMETRIES.toGeometry((Envelope) value) : null;
    }

    public FeatureId featureId(final String id) {
        return new FeatureId() {
            public String getID() {
                return id;
            }

            public boolean matches(Object feature) {
                return feature instanceof SimpleFeature && id.equals(((SimpleFeature) feature).getID());
            }
        };
    }

    public Filter id(final Set<? extends FeatureId> ids) {
        return object -> {
            for (FeatureId id : ids) {
                if (id.matches(object)) {
                    return true;
                }
            }
            return false;
        };
    }
}
