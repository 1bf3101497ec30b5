package org.esa.leoworks.gpx11;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * A GPX 1.1 track: its segments of track points.
 */
public class TrkType {

    protected String name;
    protected String desc;
    protected BigInteger number;
    protected List<TrksegType> trkseg = new ArrayList<TrksegType>();

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public BigInteger getNumber() {
        return number;
    }

    public List<TrksegType> getTrkseg() {
        return trkseg;
    }
}
