package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's band whose values come from an expression over other bands.
 */
public class VirtualBand extends Band {

    private final String expression;

    public VirtualBand(String name, int dataType, int width, int height, String expression) {
        super(name, dataType, width, height);
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }
}
