/*
 * Reprojects every feature of a GeoTools feature collection into a target coordinate reference
 * system. The static method takes the source CRS from the collection schema, or from the first
 * feature if the schema has none. It then finds a lenient transform, retypes the schema for the
 * target CRS and copies each feature, with its attributes and transformed default geometry, into a
 * new collection. An empty input is returned unchanged, and a referencing or transform failure
 * yields null.
 */
package org.esa.leoworks.toolviews.vector.process;

import com.vividsolutions.jts.geom.Geometry;

import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public class FeatureCollectionReprojecter {

    public static FeatureCollection reProject(FeatureCollection originalFeatures, CoordinateReferenceSystem toCRS) {

        FeatureCollection projectedFeatures = null;

        // Empty input returns the same collection, so no CRS lookup or transform happens and no
        // new collection is built.
        if (originalFeatures.size() == 0)
            return originalFeatures;

        try {
            // read information from schema
            SimpleFeatureType schema = (SimpleFeatureType) originalFeatures.getSchema();
            CoordinateReferenceSystem originalCRS = schema.getCoordinateReferenceSystem();

            /* retrive the CRS from the first feature if not provided via metadata */
            if (originalCRS == null)
                originalCRS = ((SimpleFeature) originalFeatures.toArray()[0]).getFeatureType().getCoordinateReferenceSystem();

            System.out.println("                       Feature Reprojecter originalCRS:  " + originalCRS);
            System.out.println("                       Feature Reprojecter mapCRS:  " + toCRS);

            // create transformation matrix
            boolean lenient = true; // allow for some error due to different datums
            // Lenient mode lets the lookup succeed when datum shift information is missing, at
            // some cost in accuracy.
            MathTransform transform = CRS.findMathTransform(originalCRS, toCRS, lenient);
            SimpleFeatureType newSchema = SimpleFeatureTypeBuilder.retype(schema, toCRS);    // build schema using target CRS
            SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(newSchema);
            projectedFeatures = FeatureCollections.newCollection();
            FeatureIterator<SimpleFeature> iterator = originalFeatures.features();
            try {
            while (iterator.hasNext()) {
                SimpleFeature feature = iterator.next();
                // Copies keep the source feature IDs; attributes are set before the geometry so
                // the transformed default geometry replaces the original one carried in the
                // attribute list.
                SimpleFeature copy = featureBuilder.buildFeature(feature.getID());
                copy.setAttributes(feature.getAttributes());
                Geometry geometry = (Geometry) feature.getDefaultGeometry();
                Geometry transformedGeometry = JTS.transform(geometry, transform);
                copy.setDefaultGeometry(transformedGeometry);
                projectedFeatures.add(copy);
            }
            } finally {
                // Closing in finally releases the iterator even when a transform throws mid-way.
                iterator.close();
            }

        } catch (FactoryException e) {
            e.printStackTrace();
            // On failure the partly filled collection is dropped and callers get null, which they
            // must check.
            projectedFeatures = null;
        } catch (MismatchedDimensionException e) {
            e.printStackTrace();
            projectedFeatures = null;
        } catch (TransformException e) {
            e.printStackTrace();
            projectedFeatures = null;
        }

        return projectedFeatures;
    }
}
