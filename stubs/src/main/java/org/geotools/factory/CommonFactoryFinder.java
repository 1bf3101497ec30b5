package org.geotools.factory;

import java.util.Map;

import org.geotools.filter.FilterFactoryImpl;
import org.geotools.styling.StyleFactory;
import org.opengis.filter.FilterFactory;
import org.opengis.filter.FilterFactory2;

/**
 * Stand-in for GeoTools' lookup of the style and filter factories.
 */
public final class CommonFactoryFinder {

    private CommonFactoryFinder() {
    }

    /** @param hints ignored here */
    public static StyleFactory getStyleFactory(Map<?, ?> hints) {
        return new StyleFactory();
    }

    /** @param hints ignored here */
    public static FilterFactory getFilterFactory(Map<?, ?> hints) {
        return new FilterFactoryImpl();
    }

    /** @param hints ignored here */
    public static FilterFactory2 getFilterFactory2(Map<?, ?> hints) {
        return new FilterFactoryImpl();
    }
}
