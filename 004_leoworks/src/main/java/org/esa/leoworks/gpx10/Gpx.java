package org.esa.leoworks.gpx10;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A GPX 1.0 document: its waypoints, routes and tracks.
 */
@XmlRootElement(name = "gpx")
public class Gpx {

    protected List<Gpx.Wpt> wpt = new ArrayList<Gpx.Wpt>();
    protected List<Gpx.Rte> rte = new ArrayList<Gpx.Rte>();
    protected List<Gpx.Trk> trk = new ArrayList<Gpx.Trk>();

    public List<Gpx.Wpt> getWpt() {
        return wpt;
    }

    public List<Gpx.Rte> getRte() {
        return rte;
    }

    public List<Gpx.Trk> getTrk() {
        return trk;
    }

    /** A point of a GPX 1.0 file: longitude and latitude. */
    public static class Point {

        @XmlAttribute(required = true)
        protected BigDecimal lat;
        @XmlAttribute(required = true)
        protected BigDecimal lon;

        public BigDecimal getLat() {
            return lat;
        }

        public BigDecimal getLon() {
            return lon;
        }
    }

    /** A waypoint. */
    public static class Wpt extends Point {

        protected BigDecimal ele;
        protected XMLGregorianCalendar time;
        protected String name;
        protected String desc;
        protected String url;
        protected String type;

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

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }
    }

    /** A route: named, ordered route points. */
    public static class Rte {

        protected String name;
        protected String desc;
        protected List<Gpx.Rte.Rtept> rtept = new ArrayList<Gpx.Rte.Rtept>();

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public List<Gpx.Rte.Rtept> getRtept() {
            return rtept;
        }

        /** A route point. */
        public static class Rtept extends Point {
        }
    }

    /** A track: its segments of track points. */
    public static class Trk {

        protected String name;
        protected String desc;
        protected BigInteger number;
        protected List<Gpx.Trk.Trkseg> trkseg = new ArrayList<Gpx.Trk.Trkseg>();

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public BigInteger getNumber() {
            return number;
        }

        public List<Gpx.Trk.Trkseg> getTrkseg() {
            return trkseg;
        }

        /** A track segment. */
        public static class Trkseg {

            protected List<Gpx.Trk.Trkseg.Trkpt> trkpt = new ArrayList<Gpx.Trk.Trkseg.Trkpt>();

            public List<Gpx.Trk.Trkseg.Trkpt> getTrkpt() {
                return trkpt;
            }

            /** A track point. */
            public static class Trkpt extends Point {
            }
        }
    }
}
