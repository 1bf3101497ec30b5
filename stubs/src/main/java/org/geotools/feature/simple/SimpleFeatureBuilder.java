package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Stand-in for GeoTools' builder of simple features of one type: values are added in the order
 * of the type's attributes.
 */
public class SimpleFeatureBuilder {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final SimpleFeatureType featureType;
    private final List<Object> values = new ArrayList<Object>();

    public SimpleFeatureBuilder(SimpleFeatureType featureType) {
        this.featureType = featureType;
    }

    /** The type of the features built. */
    public SimpleFeatureType getFeatureType() {
        return featureType;
    }

    /** Sets the next attribute's value. */
    public void add(Object value) {
        values.add(value);
    }

    /**
     * A feature with the values added so far (the rest null); the builder is then empty again.
     *
     * @param id the feature's identifier; null makes a new one
     */
    /** Sets the value of the attribute of that name. */
    public void set(org.opengis.feature.type.Name name, Object value) {
        set(name.getLocalPart(), value);
    }

    /** Sets the value of the attribute of that name. */
    public void set(String name, Object value) {
        for (int i = 0; i < featureType.getAttributeCount(); i++) {
            if (featureType.getDescriptor(i).getLocalName().equals(name)) {
                while (values.size() <= i) {
                    values.add(null);
                }
                values.set(i, value);
                return;
            }
        }
        throw new IllegalArgumentException("No attribute " + name + " in " + featureType.getTypeName());
    }

    public SimpleFeature buildFeature(String id) {
        SimpleFeature feature = new SimpleFeatureImpl(values.toArray(), featureType,
                id != null ? id : "fid-" + NEXT_ID.getAndIncrement());
        values.clear();
        return feature;
    }
}
