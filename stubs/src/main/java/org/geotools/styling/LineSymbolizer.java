package org.geotools.styling;

/**
 * Stand-in for GeoTools' line symbolizer: draws lines (and outlines) with a stroke.
 */
public class LineSymbolizer implements Symbolizer {

    private final Stroke stroke;

    LineSymbolizer(Stroke stroke) {
        this.stroke = stroke;
    }

    public Stroke getStroke() {
        return stroke;
    }
}
