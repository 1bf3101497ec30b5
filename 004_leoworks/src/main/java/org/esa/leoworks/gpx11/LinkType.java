package org.esa.leoworks.gpx11;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A GPX 1.1 link to a web page or file.
 */
public class LinkType {

    @XmlAttribute(required = true)
    protected String href;

    public String getHref() {
        return href;
    }
}
