package org.geotools.styling;

import java.awt.Color;

import org.geotools.filter.FilterFactoryImpl;
import org.opengis.filter.expression.Expression;

/**
 * Stand-in for GeoTools' style factory. New symbolizers draw grey: points as circles of six
 * pixels, lines one pixel wide, areas half-transparent with an outline.
 */
public class StyleFactory {

    private static final FilterFactoryImpl FILTERS = new FilterFactoryImpl();

    public Style createStyle() {
        return new Style();
    }

    public FeatureTypeStyle createFeatureTypeStyle() {
        return new FeatureTypeStyle();
    }

    public Rule createRule() {
        return new Rule();
    }

    public PointSymbolizer createPointSymbolizer() {
        Graphic graphic = createDefaultGraphic();
        graphic.graphicalSymbols().add(getCircleMark());
        return new PointSymbolizer(graphic);
    }

    /** @param geometryPropertyName ignored: the default geometry is drawn */
    public PointSymbolizer createPointSymbolizer(Graphic graphic, String geometryPropertyName) {
        return new PointSymbolizer(graphic);
    }

    /** @param geometryPropertyName ignored: the default geometry is drawn */
    public PolygonSymbolizer createPolygonSymbolizer(Stroke stroke, Fill fill, String geometryPropertyName) {
        return new PolygonSymbolizer(fill, stroke);
    }

    public LineSymbolizer createLineSymbolizer() {
        return new LineSymbolizer(createStroke(FILTERS.literal(Color.GRAY), FILTERS.literal(1)));
    }

    public PolygonSymbolizer createPolygonSymbolizer() {
        return new PolygonSymbolizer(createFill(FILTERS.literal(Color.GRAY), FILTERS.literal(0.5)),
                createStroke(FILTERS.literal(Color.BLACK), FILTERS.literal(1)));
    }

    public Stroke createStroke(Expression color, Expression width) {
        return new Stroke(color, width);
    }

    public Fill createFill(Expression color, Expression opacity) {
        return new Fill(color, opacity);
    }

    public Fill createFill(Expression color) {
        return createFill(color, FILTERS.literal(1));
    }

    /** A graphic of six pixels without marks. */
    public Graphic createDefaultGraphic() {
        return new Graphic(FILTERS.literal(6));
    }

    public Mark getCircleMark() {
        return new Mark(createStroke(FILTERS.literal(Color.BLACK), FILTERS.literal(1)), createFill(FILTERS.literal(Color.GRAY)));
    }
}
