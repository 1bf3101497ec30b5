package org.esa.leoworks.gpx11;

import java.util.ArrayList;
import java.util.List;

/**
 * A GPX 1.1 track segment: track points recorded without a break.
 */
public class TrksegType {

    protected List<WptType> trkpt = new ArrayList<WptType>();

    public List<WptType> getTrkpt() {
        return trkpt;
    }
}
