package org.geotools.styling;

/**
 * Stand-in for GeoTools' polygon symbolizer: fills areas and draws their outlines.
 */
public class PolygonSymbolizer implements Symbolizer {

    private Fill fill;
    private final Stroke stroke;

    PolygonSymbolizer(Fill fill, Stroke stroke) {
        this.fill = fill;
        this.stroke = stroke;
    }

    public Fill getFill() {
        return fill;
    }

    public void setFill(Fill fill) {
        this.fill = fill;
    }

    public Stroke getStroke() {
        return stroke;
    }
}
