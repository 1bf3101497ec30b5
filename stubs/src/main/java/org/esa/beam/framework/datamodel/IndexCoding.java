package org.esa.beam.framework.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's index coding of a band: the names, values and descriptions of the
 * band's index values, in the order they were added.
 */
public class IndexCoding extends SampleCoding {

    private final List<String> names = new ArrayList<String>();
    private final List<Integer> values = new ArrayList<Integer>();
    private final List<String> descriptions = new ArrayList<String>();

    public IndexCoding(String name) {
        super(name);
    }

    public void addIndex(String name, int value, String description) {
        names.add(name);
        values.add(value);
        descriptions.add(description);
    }

    public String[] getIndexNames() {
        return names.toArray(new String[0]);
    }

    /** The value of the index of that name, or -1. */
    public int getIndexValue(String name) {
        int i = names.indexOf(name);
        return i < 0 ? -1 : values.get(i);
    }

    /** The description of the index of that name, or null. */
    public String getIndexDescription(String name) {
        int i = names.indexOf(name);
        return i < 0 ? null : descriptions.get(i);
    }
}
