package org.esa.beam.jai;

import org.esa.beam.framework.datamodel.GeoCoding;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for the framework's image manager: the reference system of a product's model
 * coordinates, in which its views draw.
 */
public class ImageManager {

    /** The identity: the views' model coordinates are the image's pixel coordinates. */
    public static java.awt.geom.AffineTransform getImageToModelTransform(GeoCoding geoCoding) {
        return new java.awt.geom.AffineTransform();
    }

    /**
     * The views' model coordinates are the image's pixel coordinates: the geo-coding's image
     * system, or null for a product without geo-coding.
     */
    public static CoordinateReferenceSystem getModelCrs(GeoCoding geoCoding) {
        return geoCoding != null ? geoCoding.getImageCRS() : null;
    }
}
