package org.esa.leoworks.gpx11;

import java.util.ArrayList;
import java.util.List;

/**
 * A GPX 1.1 route: named, ordered route points.
 */
public class RteType {

    protected String name;
    protected String desc;
    protected String type;
    protected List<WptType> rtept = new ArrayList<WptType>();

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public List<WptType> getRtept() {
        return rtept;
    }
}
