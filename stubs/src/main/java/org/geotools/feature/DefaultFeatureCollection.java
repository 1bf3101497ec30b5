package org.geotools.feature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.util.NullProgressListener;
import org.opengis.feature.FeatureVisitor;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.Filter;

/**
 * Stand-in for GeoTools' feature collection held in memory, in the order the features were
 * added. Without a type given, the type is that of the first feature.
 */
public class DefaultFeatureCollection implements FeatureCollection<SimpleFeatureType, SimpleFeature> {

    private final List<SimpleFeature> features = new ArrayList<SimpleFeature>();
    private final SimpleFeatureType schema;

    /**
     * The id is ignored in this stub, while GeoTools keeps it as the collection's identifier.
     */
    public DefaultFeatureCollection(String id, SimpleFeatureType schema) {
        this.schema = schema;
    }

    public int size() {
        return features.size();
    }

    public boolean isEmpty() {
        return features.isEmpty();
    }

    public SimpleFeatureType getSchema() {
        return schema != null || features.isEmpty() ? schema : features.get(0).getFeatureType();
    }

    public FeatureIterator<SimpleFeature> features() {
        final Iterator<SimpleFeature> iterator = new ArrayList<SimpleFeature>(features).iterator();
        return new FeatureIterator<SimpleFeature>() {
            public boolean hasNext() {
                return iterator.hasNext();
            }

            public SimpleFeature next() {
                return iterator.next();
            }

            public void close() {
            }
        };
    }

    public Object[] toArray() {
        return features.toArray();
    }

    public <O> O[] toArray(O[] array) {
        return features.toArray(array);
    }

    public DefaultFeatureCollection subCollection(Filter filter) {
        DefaultFeatureCollection passed = new DefaultFeatureCollection(null, getSchema());
        for (SimpleFeature feature : features) {
            if (filter.evaluate(feature)) {
                passed.add(feature);
            }
        }
        return passed;
    }

    public void accepts(FeatureVisitor visitor, NullProgressListener progress) {
        for (SimpleFeature feature : new ArrayList<SimpleFeature>(features)) {
            if (progress != null && progress.isCanceled()) {
                return;
            }
            visitor.visit(feature);
        }
    }

    /**
     * This appends even when a feature with the same ID is already held. GeoTools keys its
     * features by ID and returns false for such a duplicate.
     */
    public boolean add(SimpleFeature feature) {
        return features.add(feature);
    }

    public boolean remove(Object feature) {
        return features.remove(feature);
    }

    public ReferencedEnvelope getBounds() {
        Envelope envelope = new Envelope();
        for (SimpleFeature feature : features) {
            Geometry geometry = (Geometry) feature.getDefaultGeometry();
            if (geometry != null) {
                envelope.expandToInclude(geometry.getEnvelopeInternal());
            }
        }
        SimpleFeatureType type = getSchema();
        return new ReferencedEnvelope(envelope, type != null ? type.getCoordinateReferenceSystem() : null);
    }
}
