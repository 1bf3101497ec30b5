/*
 * Unlike GeoTools' SimpleFeatureImpl, equals and hashCode are not overridden. Two features with
 * the same ID and values are therefore unequal here, and DefaultFeatureCollection.remove only
 * finds the very object that was added.
 */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.filter.identity.FeatureId;

/**
 * Stand-in for GeoTools' simple feature: an identifier and one value per attribute of its type.
 */
public class SimpleFeatureImpl implements SimpleFeature {

    private final String id;
    private final SimpleFeatureType featureType;
    private final Object[] values;

    public SimpleFeatureImpl(Object[] values, SimpleFeatureType featureType, String id) {
        this.id = id;
        this.featureType = featureType;
        this.values = Arrays.copyOf(values, featureType.getAttributeCount());
    }

    public String getID() {
        return id;
    }

    public FeatureId getIdentifier() {
        return new FeatureId() {
            public String getID() {
                return id;
            }

            public boolean matches(Object feature) {
                return feature instanceof SimpleFeature && id.equals(((SimpleFeature) feature).getID());
            }
        };
    }

    public SimpleFeatureType getFeatureType() {
        return featureType;
    }

    public SimpleFeatureType getType() {
        return featureType;
    }

    public int getAttributeCount() {
        return values.length;
    }

    /** Sets a value; a text for a number attribute, as table editors give, is read as that number. */
    public void setAttribute(int index, Object value) {
        Class<?> binding = featureType.getDescriptor(index).getType().getBinding();
        if (value instanceof String && Number.class.isAssignableFrom(binding)) {
            try {
                value = binding.getMethod("valueOf", String.class).invoke(null, ((String) value).trim());
            } catch (ReflectiveOperationException e) {
                // not a number of that kind: the text is kept
            }
        }
        values[index] = value;
    }

    public List<Object> getAttributes() {
        return new ArrayList<Object>(Arrays.asList(values));
    }

    public void setAttributes(List<Object> newValues) {
        for (int i = 0; i < values.length; i++) {
            values[i] = i < newValues.size() ? newValues.get(i) : null;
        }
    }

    public Object getAttribute(int index) {
        return values[index];
    }

    public Object getAttribute(String name) {
        int index = indexOf(name);
        return index < 0 ? null : values[index];
    }

    public void setAttribute(String name, Object value) {
        int index = indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("No attribute " + name + " in " + featureType.getTypeName());
        }
        values[index] = value;
    }

    public Object getDefaultGeometry() {
        GeometryDescriptor geometry = featureType.getGeometryDescriptor();
        return geometry == null ? null : getAttribute(geometry.getLocalName());
    }

    public void setDefaultGeometry(Object geometry) {
        setAttribute(featureType.getGeometryDescriptor().getLocalName(), geometry);
    }

    public GeometryAttribute getDefaultGeometryProperty() {
        final Object geometry = getDefaultGeometry();
        return () -> geometry;
    }

    public void setDefaultGeometryProperty(GeometryAttribute geometryAttribute) {
        setDefaultGeometry(geometryAttribute.getValue());
    }

    private int indexOf(String name) {
        for (int i = 0; i < values.length; i++) {
            if (featureType.getDescriptor(i).getLocalName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return id + Arrays.toString(values);
    }
}
