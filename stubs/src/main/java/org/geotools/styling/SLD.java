package org.geotools.styling;

import java.awt.Color;

import org.geotools.filter.FilterFactoryImpl;
import org.opengis.filter.expression.Expression;

/**
 * Stand-in for GeoTools' style helpers.
 */
public final class SLD {

    private static final FilterFactoryImpl FILTERS = new FilterFactoryImpl();

    private SLD() {
    }

    /** Makes the marks of the symbolizer that colour, outline and fill. */
    public static void setPointColour(PointSymbolizer symbolizer, Color colour) {
        for (Mark mark : symbolizer.getGraphic().graphicalSymbols()) {
            mark.getStroke().setColor(FILTERS.literal(colour));
            mark.setFill(new Fill(FILTERS.literal(colour), FILTERS.literal(1)));
        }
    }

    public static void setLineColour(LineSymbolizer symbolizer, Color colour) {
        symbolizer.getStroke().setColor(FILTERS.literal(colour));
    }

    /** The colour of the stroke, or null. */
    public static Color color(Stroke stroke) {
        return stroke == null ? null : color(stroke.getColor());
    }

    /** The colour of the fill, or null. */
    public static Color color(Fill fill) {
        return fill == null ? null : color(fill.getColor());
    }

    /** The colour of the symbolizer's stroke, or null. */
    public static Color color(LineSymbolizer symbolizer) {
        return symbolizer == null ? null : color(symbolizer.getStroke());
    }

    /** The outline colour of the first mark, or null. */
    public static Color pointColor(PointSymbolizer symbolizer) {
        return symbolizer == null || symbolizer.getGraphic().graphicalSymbols().isEmpty() ? null
                : color(symbolizer.getGraphic().graphicalSymbols().get(0).getStroke());
    }

    /** The fill colour of the first mark, or null. */
    public static Color pointFill(PointSymbolizer symbolizer) {
        return symbolizer == null || symbolizer.getGraphic().graphicalSymbols().isEmpty() ? null
                : color(symbolizer.getGraphic().graphicalSymbols().get(0).getFill());
    }

    /**
     * The colour of an expression: a Color, or a text "#RRGGBB"; null for other values.
     */
    public static Color color(Expression expression) {
        Object value = expression == null ? null : expression.evaluate(null);
        if (value instanceof Color) {
            return (Color) value;
        }
        return value instanceof String && ((String) value).startsWith("#") ? Color.decode((String) value) : null;
    }
}
