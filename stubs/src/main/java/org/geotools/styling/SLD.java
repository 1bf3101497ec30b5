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
