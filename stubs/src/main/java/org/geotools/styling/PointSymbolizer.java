package org.geotools.styling;

/**
 * Stand-in for GeoTools' point symbolizer: draws a graphic at each point.
 */
public class PointSymbolizer implements Symbolizer {

    private final Graphic graphic;

    PointSymbolizer(Graphic graphic) {
        this.graphic = graphic;
    }

    public Graphic getGraphic() {
        return graphic;
    }
}
