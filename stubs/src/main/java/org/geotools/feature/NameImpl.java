/*
 * Unlike GeoTools' NameImpl, equals and hashCode are not overridden, so two names with the same
 * parts are not equal here.
 */
package org.geotools.feature;

import org.opengis.feature.type.Name;

/**
 * Stand-in for GeoTools' name: a local name with an optional namespace.
 */
public class NameImpl implements Name {

    private final String namespaceURI;
    private final String localPart;

    public NameImpl(String namespaceURI, String localPart) {
        this.namespaceURI = namespaceURI;
        this.localPart = localPart;
    }

    public String getLocalPart() {
        return localPart;
    }

    @Override
    public String toString() {
        return namespaceURI == null ? localPart : namespaceURI + ":" + localPart;
    }
}
