package org.esa.leoworks.gpx10;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry of the GPX 1.0 binding, whose root element is {@link Gpx}.
 */
@XmlRegistry
public class ObjectFactory {

    public Gpx createGpx() {
        return new Gpx();
    }
}
