package org.esa.beam.util;

import org.esa.beam.framework.datamodel.Product;

/**
 * Stand-in for the framework's product helpers.
 */
public class ProductUtils {

    private ProductUtils() {
    }

    /** Gives the target the source's geo-coding; both products must have one raster size. */
    public static void copyGeoCoding(Product source, Product target) {
        target.setGeoCoding(source.getGeoCoding());
    }

    /** Products here hold no metadata elements, so there is nothing to copy. */
    public static void copyMetadata(Product source, Product target) {
    }
}
