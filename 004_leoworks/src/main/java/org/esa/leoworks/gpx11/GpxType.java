package org.esa.leoworks.gpx11;

import java.util.ArrayList;
import java.util.List;

/**
 * A GPX 1.1 document: its waypoints, routes and tracks.
 */
public class GpxType {

    protected List<WptType> wpt = new ArrayList<WptType>();
    protected List<RteType> rte = new ArrayList<RteType>();
    protected List<TrkType> trk = new ArrayList<TrkType>();

    public List<WptType> getWpt() {
        return wpt;
    }

    public List<RteType> getRte() {
        return rte;
    }

    public List<TrkType> getTrk() {
        return trk;
    }
}
