package org.esa.leoworks.gpx11;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the GPX 1.1 binding: the root element {@code gpx} unmarshals to a JAXBElement
 * holding a {@link GpxType}.
 */
@XmlRegistry
public class ObjectFactory {

    private static final QName GPX = new QName("http://www.topografix.com/GPX/1/1", "gpx");

    @XmlElementDecl(namespace = "http://www.topografix.com/GPX/1/1", name = "gpx")
    public JAXBElement<GpxType> createGpx(GpxType value) {
        return new JAXBElement<GpxType>(GPX, GpxType.class, value);
    }
}
