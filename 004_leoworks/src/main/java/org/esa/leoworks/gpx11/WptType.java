package org.esa.leoworks.gpx11;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A GPX 1.1 waypoint, route point or track point.
 */
public class WptType {

    @XmlAttribute(required = true)
    protected BigDecimal lat;
    @XmlAttribute(required = true)
    protected BigDecimal lon;
    protected BigDecimal ele;
    protected XMLGregorianCalendar time;
    protected String name;
    protected String desc;
    protected List<LinkType> link = new ArrayList<LinkType>();
    protected String type;

    public BigDecimal getLat() {
        return lat;
    }

    public BigDecimal getLon() {
        return lon;
    }

    public BigDecimal getEle() {
        return ele;
    }

    public XMLGregorianCalendar getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public List<LinkType> getLink() {
        return link;
    }

    public String getType() {
        return type;
    }
}
