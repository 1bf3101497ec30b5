/*
 * Converts pixel positions to WGS84 latitude and longitude and back: the affine transform and its
 * inverse go between pixel and map coordinates, and two proj4j transforms built from the map
 * system's PROJ definition go between map coordinates and WGS84. Its image reference system is
 * derived from the map system through the inverse transform.
 */
package org.esa.beam.framework.datamodel;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import org.geotools.referencing.crs.AbstractCRS;
import org.geotools.referencing.crs.DefaultDerivedCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.TransformException;

/**
 * Stand-in for the framework's geo-coding by a map reference system: an affine transform takes
 * pixel coordinates to map coordinates, and proj4j takes those to WGS84.
 */
public class CrsGeoCoding implements GeoCoding {

    private final CoordinateReferenceSystem mapCRS;
    private final AffineTransform imageToMap;
    private final AffineTransform mapToImage;
    private final CoordinateReferenceSystem imageCRS;
    private final CoordinateTransform toWgs84;
    private final CoordinateTransform fromWgs84;

    /**
     * @param mapCRS      the map system, one decoded from an authority code
     * @param imageBounds the image's pixel area
     * @param imageToMap  takes pixel coordinates to map coordinates
     */
    public CrsGeoCoding(CoordinateReferenceSystem mapCRS, Rectangle imageBounds, AffineTransform imageToMap)
            throws FactoryException, TransformException {
        this.mapCRS = mapCRS;
        this.imageToMap = new AffineTransform(imageToMap);
        try {
            mapToImage = imageToMap.createInverse();
        } catch (NoninvertibleTransformException e) {
            throw new TransformException("The image-to-map transform has no inverse: " + imageToMap);
        }
        imageCRS = new DefaultDerivedCRS("Image CRS", mapCRS, mapToImage);
        CoordinateTransformFactory factory = new CoordinateTransformFactory();
        toWgs84 = factory.createTransform(((AbstractCRS) mapCRS).getProj4(), DefaultGeographicCRS.WGS84.getProj4());
        fromWgs84 = factory.createTransform(DefaultGeographicCRS.WGS84.getProj4(), ((AbstractCRS) mapCRS).getProj4());
    }

    public AffineTransform getImageToMapTransform() {
        return new AffineTransform(imageToMap);
    }

    /** The same as getImageToMapTransform: the map is the model the image lies in. */
    public AffineTransform getImageToModelTransform() {
        return getImageToMapTransform();
    }

    public CoordinateReferenceSystem getMapCRS() {
        return mapCRS;
    }

    public CoordinateReferenceSystem getImageCRS() {
        return imageCRS;
    }

    public GeoPos getGeoPos(PixelPos pixelPos, GeoPos geoPos) {
        Point2D map = imageToMap.transform(pixelPos, null);
        ProjCoordinate geo = new ProjCoordinate();
        toWgs84.transform(new ProjCoordinate(map.getX(), map.getY()), geo);
        GeoPos result = geoPos != null ? geoPos : new GeoPos();
        result.lat = (float) geo.y;
        result.lon = (float) geo.x;
        return result;
    }

    public PixelPos getPixelPos(GeoPos geoPos, PixelPos pixelPos) {
        ProjCoordinate map = new ProjCoordinate();
        fromWgs84.transform(new ProjCoordinate(geoPos.lon, geoPos.lat), map);
        Point2D pixel = mapToImage.transform(new Point2D.Double(map.x, map.y), null);
        PixelPos result = pixelPos != null ? pixelPos : new PixelPos();
        result.setLocation(pixel);
        return result;
    }
}
