package org.geotools.feature.type;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.AttributeType;

/**
 * Stand-in for GeoTools' attribute descriptor: an attribute's name and value class.
 */
public class AttributeDescriptorImpl implements AttributeDescriptor {

    private final String localName;
    private final Class<?> binding;

    public AttributeDescriptorImpl(String localName, Class<?> binding) {
        this.localName = localName;
        this.binding = binding;
    }

    public String getLocalName() {
        return localName;
    }

    /**
     * This returns a new binding-only type each call, whereas GeoTools returns the stored one.
     */
    public AttributeType getType() {
        return () -> binding;
    }

    @Override
    public String toString() {
        return localName + ":" + binding.getSimpleName();
    }
}
