package org.geotools.styling;

import java.util.ArrayList;
import java.util.List;

import org.opengis.filter.expression.Expression;

/**
 * Stand-in for GeoTools' graphic: the marks drawn at a point, and their size in pixels.
 */
public class Graphic {

    private final List<Mark> graphicalSymbols = new ArrayList<Mark>();
    private Expression size;

    Graphic(Expression size) {
        this.size = size;
    }

    public List<Mark> graphicalSymbols() {
        return graphicalSymbols;
    }

    public Expression getSize() {
        return size;
    }

    public void setSize(Expression size) {
        this.size = size;
    }
}
