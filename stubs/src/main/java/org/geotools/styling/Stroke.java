/*
 * Both expressions are held as given and can be replaced.
 */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

/**
 * Stand-in for GeoTools' stroke: the colour and width of drawn lines.
 */
public class Stroke {

    private Expression color;
    private Expression width;

    Stroke(Expression color, Expression width) {
        this.color = color;
        this.width = width;
    }

    public Expression getColor() {
        return color;
    }

    public void setColor(Expression color) {
        this.color = color;
    }

    public Expression getWidth() {
        return width;
    }

    public void setWidth(Expression width) {
        this.width = width;
    }
}
