/*
 * The constructor reprojects every feature once and holds the copies. GeoTools' collection wraps
 * the delegate and reprojects the features as they are iterated, so changes made to the delegate
 * afterwards show there but not here.
 */
package org.geotools.data.store;

import com.vividsolutions.jts.geom.Geometry;

import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * Stand-in for GeoTools' reprojecting collection: the features of another collection with their
 * geometries taken from one reference system to another.
 */
public class ReprojectingFeatureCollection extends DefaultFeatureCollection {

    public ReprojectingFeatureCollection(FeatureCollection<SimpleFeatureType, SimpleFeature> delegate,
                                         CoordinateReferenceSystem source, CoordinateReferenceSystem target) {
        super(null, SimpleFeatureTypeBuilder.retype(delegate.getSchema(), target));
        try {
            MathTransform transform = CRS.findMathTransform(source, target, true);
            FeatureIterator<SimpleFeature> features = delegate.features();
            while (features.hasNext()) {
                SimpleFeature feature = features.next();
                SimpleFeature copy = new SimpleFeatureImpl(feature.getAttributes().toArray(), getSchema(), feature.getID());
                copy.setDefaultGeometry(JTS.transform((Geometry) feature.getDefaultGeometry(), transform));
                add(copy);
            }
        } catch (FactoryException | TransformException e) {
            throw new IllegalStateException("Features not reprojected: " + e.getMessage(), e);
        }
    }
}
