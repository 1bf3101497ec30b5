package org.geotools.styling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for GeoTools' style rule: symbolizers applied to each feature.
 */
public class Rule {

    private final List<Symbolizer> symbolizers = new ArrayList<Symbolizer>();

    public void setSymbolizers(Symbolizer[] newSymbolizers) {
        symbolizers.clear();
        symbolizers.addAll(Arrays.asList(newSymbolizers));
    }

    public List<Symbolizer> symbolizers() {
        return symbolizers;
    }
}
