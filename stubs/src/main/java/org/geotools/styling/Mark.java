package org.geotools.styling;

/**
 * Stand-in for GeoTools' mark: a circle drawn at a point, with a stroke and a fill.
 */
public class Mark {

    private Stroke stroke;
    private Fill fill;

    Mark(Stroke stroke, Fill fill) {
        this.stroke = stroke;
        this.fill = fill;
    }

    public Stroke getStroke() {
        return stroke;
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    public Fill getFill() {
        return fill;
    }

    public void setFill(Fill fill) {
        this.fill = fill;
    }
}
