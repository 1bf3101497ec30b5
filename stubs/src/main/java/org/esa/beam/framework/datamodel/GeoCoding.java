package org.esa.beam.framework.datamodel;

import java.awt.geom.AffineTransform;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for the framework's geo-coding: how a product's pixels lie on the earth.
 */
public interface GeoCoding {

    /** The geographic position (WGS84) of a pixel position; fills and returns geoPos, or a new one. */
    GeoPos getGeoPos(PixelPos pixelPos, GeoPos geoPos);

    /** The pixel position of a geographic position; fills and returns pixelPos, or a new one. */
    PixelPos getPixelPos(GeoPos geoPos, PixelPos pixelPos);

    /** Takes pixel coordinates to map coordinates. */
    AffineTransform getImageToMapTransform();

    /** The reference system of the map the image lies on. */
    CoordinateReferenceSystem getMapCRS();

    /** The reference system whose coordinates are the image's pixel coordinates. */
    CoordinateReferenceSystem getImageCRS();

    /** The geographic system of getGeoPos: WGS84. */
    default CoordinateReferenceSystem getGeoCRS() {
        return org.geotools.referencing.crs.DefaultGeographicCRS.WGS84;
    }
}
