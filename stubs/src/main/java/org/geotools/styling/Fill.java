package org.geotools.styling;

import org.opengis.filter.expression.Expression;

/**
 * Stand-in for GeoTools' fill: the colour and opacity of filled areas.
 */
public class Fill {

    private final Expression color;
    private final Expression opacity;

    Fill(Expression color, Expression opacity) {
        this.color = color;
        this.opacity = opacity;
    }

    public Expression getColor() {
        return color;
    }

    public Expression getOpacity() {
        return opacity;
    }
}
