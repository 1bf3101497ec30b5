/*
 * Checks that shapefiles written through the GeoTools indexed shapefile store come back through
 * ProductIO as shapefile products with their geometries, attributes and reference system. It also
 * checks that .prj texts from elsewhere are matched to EPSG codes, and that
 * FeatureCollectionReprojecter moves features into another system. Each test builds a type with
 * type(), fills a collection with SimpleFeatureBuilder, saves it with write() and reads it back.
 */
package org.esa.leoworks.toolviews.vector.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.datamodel.Product;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureStore;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStoreFactory;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.referencing.CRS;
import org.junit.Test;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Shapefiles written and read back as the program does, and features moved to another
 * reference system.
 */
public class ShapefileFeaturesTest {

    /** Writes the features to a new shapefile the way the vector tools save a layer. */
    public static File write(File shp, SimpleFeatureType type, FeatureCollection<SimpleFeatureType, SimpleFeature> features)
            throws Exception {
        // The "url" entry gives the factory the .shp location, and the shapefile's other files are
        // created beside it.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("url", shp.toURI().toURL());
        // The cast is needed because forceSchemaCRS exists only on ShapefileDataStore.
        ShapefileDataStore store = (ShapefileDataStore) new IndexedShapefileDataStoreFactory().createNewDataStore(params);
        store.createSchema(type);
        store.forceSchemaCRS(type.getCoordinateReferenceSystem());
        FeatureStore<SimpleFeatureType, SimpleFeature> featureStore = store.getFeatureSource();
        // Nothing added here reaches the files until commit, and commit must come before close.
        Transaction transaction = new DefaultTransaction("save");
        featureStore.setTransaction(transaction);
        featureStore.addFeatures(features);
        transaction.commit();
        transaction.close();
        return shp;
    }

    /**
     * The attributes are in this order: geometry, name, count, area. Callers add values to the
     * builder by position in this order, and the first test compares them by index.
     */
    public static SimpleFeatureType type(String name, Class<?> geometry, CoordinateReferenceSystem crs) {
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName(name);
        builder.setCRS(crs);
        builder.add("the_geom", geometry);
        builder.add("name", String.class);
        builder.add("count", Integer.class);
        builder.add("area", Double.class);
        return builder.buildFeatureType();
    }

    @Test
    public void shapefilesKeepGeometriesAndAttributes() throws Exception {
        // A fresh temporary directory keeps files from earlier runs out of the read-back.
        File dir = Files.createTempDirectory("shp").toFile();
        WKTReader wkt = new WKTReader();
        // Each row holds a geometry class and two WKT features. The polygon has a hole, so
        // interior rings are checked too.
        Object[][] layers = {
                {Polygon.class, "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))", "POLYGON ((20 20, 20 25, 25 20, 20 20))"},
                {LineString.class, "LINESTRING (1 1, 5 5, 9 2)", "LINESTRING (-3 7, 0 0)"},
                {Point.class, "POINT (12.5 45.25)", "POINT (-70.125 -33.5)"}};
        for (Object[] layer : layers) {
            Class<?> binding = (Class<?>) layer[0];
            // Passing true to decode forces longitude-first axes, so x is longitude as in the WKT.
            // The type name, for example "polygon", also names the file.
            SimpleFeatureType type = type(binding.getSimpleName().toLowerCase(), binding, CRS.decode("EPSG:4326", true));
            DefaultFeatureCollection features = FeatureCollections.newCollection();
            SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
            // For i = 2 the feature gets "field 2", 2000 and 0.25. Dividing by 8 gives
            // binary-exact doubles, so they can be compared without tolerance.
            for (int i = 1; i <= 2; i++) {
                builder.add(wkt.read((String) layer[i]));
                builder.add("field " + i);
                builder.add(i * 1000);
                builder.add(i / 8.0);
                // A null id lets the builder generate one. After each build the builder starts
                // again from the geometry.
                features.add(builder.buildFeature(null));
            }
            File shp = write(new File(dir, type.getTypeName() + ".shp"), type, features);

            Product product = ProductIO.readProduct(shp);
            assertEquals("shapefile", product.getProductType());
            FeatureCollection<SimpleFeatureType, SimpleFeature> read =
                    product.getFeatureDataGroup().get(0).getLayer().getFeatureSource().getFeatures();
            assertEquals("EPSG:4326", CRS.lookupIdentifier(read.getSchema().getCoordinateReferenceSystem(), true));
            // The read features are expected in the order they were written.
            Object[] readFeatures = read.toArray();
            assertEquals(2, readFeatures.length);
            for (int i = 0; i < 2; i++) {
                SimpleFeature feature = (SimpleFeature) readFeatures[i];
                // Geometry.equals(Geometry) in JTS tests topological equality, so a ring that
                // comes back reoriented or with another start point still passes.
                assertTrue(feature + " geometry", wkt.read((String) layer[i + 1]).equals((Geometry) feature.getDefaultGeometry()));
                // Index 0 is the geometry, so subList(1, 4) covers name, count and area.
                assertEquals(Arrays.asList("field " + (i + 1), (i + 1) * 1000, (i + 1) / 8.0),
                        feature.getAttributes().subList(1, 4));
            }
        }
    }

    @Test
    public void prjTextsOfOtherProgramsNameTheirSystems() throws Exception {
        File dir = Files.createTempDirectory("prj").toFile();
        // Uses the GCS_/D_ naming style, which differs from the EPSG names, so the reader must
        // match the system by its parameters.
        String geographic = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
                + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";
        // The expected codes are 4326 for the geographic text and 32734 for UTM zone 34S. The
        // Lambert projection has no parameters, so it is expected to match nothing.
        String[][] cases = {
                {geographic, "EPSG:4326"},
                {"PROJCS[\"WGS_1984_UTM_Zone_34S\"," + geographic + ",PROJECTION[\"Transverse_Mercator\"]]", "EPSG:32734"},
                {"PROJCS[\"Lambert\"," + geographic + ",PROJECTION[\"Lambert_Conformal_Conic\"]]", null}};
        for (String[] c : cases) {
            // A null CRS leaves the reference system to the .prj text written after the shapefile.
            SimpleFeatureType type = type("p", Point.class, null);
            DefaultFeatureCollection features = FeatureCollections.newCollection();
            SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
            builder.add(new GeometryFactory().createPoint(new Coordinate(20, 40)));
            features.add(builder.buildFeature(null));
            File shp = write(new File(dir, "p.shp"), type, features);
            // Writing after write() replaces whatever .prj the store made. Every case reuses p.shp
            // and p.prj.
            Files.write(new File(dir, "p.prj").toPath(), c[0].getBytes("ISO-8859-1"));

            Product product = ProductIO.readProduct(shp);
            CoordinateReferenceSystem crs = product.getFeatureDataGroup().get(0).getLayer().getFeatureSource()
                    .getSchema().getCoordinateReferenceSystem();
            assertEquals(c[1], crs == null ? null : CRS.lookupIdentifier(crs, true));
            // A product is expected to have a geocoding exactly when its system was identified.
            assertEquals(c[1] != null, product.getGeoCoding() != null);
        }
    }

    @Test
    public void reprojecterMovesFeaturesIntoTheTargetSystem() throws Exception {
        // With longitude first, Coordinate(15, 45) is 15° E, 45° N.
        SimpleFeatureType type = type("points", Point.class, CRS.decode("EPSG:4326", true));
        DefaultFeatureCollection features = FeatureCollections.newCollection();
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
        builder.add(new GeometryFactory().createPoint(new Coordinate(15, 45)));
        // Count and area stay unset, so only name and id can be checked after the move.
        builder.add("centre");
        features.add(builder.buildFeature("p.1"));

        // EPSG:32633 is UTM zone 33N, whose central meridian is 15° E. The point therefore lands
        // on the 500000 m false easting, with a northing of about 4982950 m for 45° N.
        FeatureCollection projected = FeatureCollectionReprojecter.reProject(features, CRS.decode("EPSG:32633", true));

        SimpleFeature feature = (SimpleFeature) projected.toArray()[0];
        Coordinate c = ((Geometry) feature.getDefaultGeometry()).getCoordinate();
        assertEquals(500000.0, c.x, 0.01);
        assertEquals(4982950.4, c.y, 0.1);
        // The feature id and the attributes must survive reprojection unchanged.
        assertEquals("p.1", feature.getID());
        assertEquals("centre", feature.getAttribute("name"));
        assertEquals("EPSG:32633", CRS.lookupIdentifier(feature.getFeatureType().getCoordinateReferenceSystem(), true));
    }
}
