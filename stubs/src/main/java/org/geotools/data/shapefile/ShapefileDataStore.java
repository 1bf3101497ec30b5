package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.vividsolutions.jts.geom.Geometry;

import org.geotools.data.DataStore;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureStore;
import org.geotools.data.Transaction;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.referencing.CRS;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.crs.AbstractCRS;
import org.geotools.referencing.crs.DefaultDerivedCRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.filter.Filter;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.TransformException;

/**
 * Stand-in for GeoTools' shapefile data store: the features of one shapefile (.shp with its
 * .shx, .dbf and .prj beside it), one type named after the file. Reading gives a geometry
 * attribute "the_geom" followed by the table's fields; writing replaces all four files.
 */
public class ShapefileDataStore implements DataStore {

    /**
     * Only a .prj text that ends in an EPSG authority code, or that names WGS84 or a WGS84 UTM
     * zone, is recognised; GeoTools' store parses the WKT of any system, while here every other
     * system reads as null. For example, a PROJCS naming UTM zone 33 N gives 32600 + 33, which is
     * EPSG:32633.
     */
    private static final Pattern AUTHORITY = Pattern.compile("AUTHORITY\\[\"EPSG\",\\s*\"(\\d+)\"\\]\\s*\\]\\s*$");
    private static final Pattern UTM = Pattern.compile("WGS[ _]?(19)?84.*UTM[ _]zone[ _](\\d+)([NS])",
            Pattern.CASE_INSENSITIVE);

    private final File shpFile;
    private SimpleFeatureType schema;
    private CoordinateReferenceSystem forcedCRS;
    /**
     * The features read, kept (with changes made to them) until the files are written again, here
     * or by another store (the .shp file then has another modification time).
     */
    private DefaultFeatureCollection features;
    private long featuresModified;

    public ShapefileDataStore(URL url) throws MalformedURLException {
        try {
            shpFile = new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new MalformedURLException("Not a file: " + url);
        }
    }

    private File sibling(String extension) {
        String name = shpFile.getName();
        File upper = new File(shpFile.getParentFile(), name.substring(0, name.length() - 4) + extension.toUpperCase());
        File lower = new File(shpFile.getParentFile(), name.substring(0, name.length() - 4) + extension);
        return upper.exists() && !lower.exists() ? upper : lower;
    }

    public String[] getTypeNames() {
        String name = shpFile.getName();
        return new String[]{name.substring(0, name.length() - 4)};
    }

    /** The type of the file's features. */
    public SimpleFeatureType getSchema() throws IOException {
        if (schema == null) {
            byte[] shp = Files.readAllBytes(shpFile.toPath());
            File dbf = sibling(".dbf");
            SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
            builder.setName(getTypeNames()[0]);
            builder.setCRS(readCRS());
            builder.add("the_geom", ShapefileCodec.bindingOf(ShapefileCodec.readShapeType(shp)));
            if (dbf.exists()) {
                for (ShapefileCodec.Field field : ShapefileCodec.readFields(Files.readAllBytes(dbf.toPath()))) {
                    builder.add(field.name, field.binding());
                }
            }
            schema = builder.buildFeatureType();
        }
        return forcedCRS == null ? schema : SimpleFeatureTypeBuilder.retype(schema, forcedCRS);
    }

    /** Makes the features' reference system crs, whatever the file says. */
    public void forceSchemaCRS(CoordinateReferenceSystem crs) throws IOException {
        forcedCRS = crs;
        features = null;
    }

    public FeatureStore<SimpleFeatureType, SimpleFeature> getFeatureSource(String typeName) throws IOException {
        return getFeatureSource();
    }

    /** The features of the file, which can also be added to. */
    public FeatureStore<SimpleFeatureType, SimpleFeature> getFeatureSource() throws IOException {
        return new FeatureStore<SimpleFeatureType, SimpleFeature>() {
            private Transaction transaction;

            public DefaultFeatureCollection getFeatures() throws IOException {
                return readFeatures();
            }

            public SimpleFeatureType getSchema() {
                try {
                    return ShapefileDataStore.this.getSchema();
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + shpFile + ": " + e.getMessage(), e);
                }
            }

            public DataStore getDataStore() {
                return ShapefileDataStore.this;
            }

            public void addFeatures(FeatureCollection<SimpleFeatureType, SimpleFeature> features) throws IOException {
                final List<SimpleFeature> added = new ArrayList<SimpleFeature>();
                FeatureIterator<SimpleFeature> iterator = features.features();
                while (iterator.hasNext()) {
                    added.add(iterator.next());
                }
                iterator.close();
                if (transaction instanceof DefaultTransaction) {
                    ((DefaultTransaction) transaction).add(() -> append(added));
                } else {
                    append(added);
                }
            }

            public void removeFeatures(final Filter filter) throws IOException {
                if (transaction instanceof DefaultTransaction) {
                    ((DefaultTransaction) transaction).add(() -> removeMatching(filter));
                } else {
                    removeMatching(filter);
                }
            }

            public void setTransaction(Transaction transaction) {
                this.transaction = transaction;
            }
        };
    }

    private void removeMatching(Filter filter) throws IOException {
        List<SimpleFeature> kept = new ArrayList<SimpleFeature>();
        FeatureIterator<SimpleFeature> iterator = readFeatures().features();
        while (iterator.hasNext()) {
            SimpleFeature feature = iterator.next();
            if (!filter.evaluate(feature)) {
                kept.add(feature);
            }
        }
        write(kept);
    }

    private DefaultFeatureCollection readFeatures() throws IOException {
        if (features != null && shpFile.lastModified() == featuresModified) {
            return features;
        }
        featuresModified = shpFile.lastModified();
        SimpleFeatureType type = getSchema();
        List<Geometry> shapes = ShapefileCodec.readShapes(Files.readAllBytes(shpFile.toPath()));
        File dbf = sibling(".dbf");
        List<Object[]> records = new ArrayList<Object[]>();
        if (dbf.exists()) {
            byte[] table = Files.readAllBytes(dbf.toPath());
            records = ShapefileCodec.readRecords(table, ShapefileCodec.readFields(table));
        }
        DefaultFeatureCollection features = new DefaultFeatureCollection(type.getTypeName(), type);
        for (int i = 0; i < shapes.size(); i++) {
            Object[] values = new Object[type.getAttributeCount()];
            values[0] = shapes.get(i);
            if (i < records.size()) {
                System.arraycopy(records.get(i), 0, values, 1, Math.min(records.get(i).length, values.length - 1));
            }
            features.add(new SimpleFeatureImpl(values, type, type.getTypeName() + "." + (i + 1)));
        }
        this.features = features;
        return features;
    }

    /** Writes empty files for features of the type. */
    public void createSchema(SimpleFeatureType featureType) throws IOException {
        schema = featureType;
        write(new ArrayList<SimpleFeature>());
    }

    private void append(List<SimpleFeature> added) throws IOException {
        List<SimpleFeature> all = new ArrayList<SimpleFeature>();
        if (shpFile.exists()) {
            FeatureIterator<SimpleFeature> iterator = readFeatures().features();
            while (iterator.hasNext()) {
                all.add(iterator.next());
            }
        }
        CoordinateReferenceSystem crs = getSchema().getCoordinateReferenceSystem();
        for (SimpleFeature feature : added) {
            SimpleFeature copy = new SimpleFeatureImpl(feature.getAttributes().toArray(), feature.getFeatureType(), feature.getID());
            copy.setDefaultGeometry(toFileCrs((Geometry) feature.getDefaultGeometry(), crs));
            all.add(copy);
        }
        write(all);
    }

    /**
     * An image system (derived from a map system) is stored as its map system: the geometry
     * taken there.
     */
    private static Geometry toFileCrs(Geometry geometry, CoordinateReferenceSystem crs) throws IOException {
        if (!(crs instanceof DefaultDerivedCRS) || geometry == null) {
            return geometry;
        }
        try {
            return JTS.transform(geometry, CRS.findMathTransform(crs, ((DefaultDerivedCRS) crs).getBaseCRS(), true));
        } catch (FactoryException | TransformException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Replaces the files by ones holding the features, in the store's type. */
    private void write(List<SimpleFeature> features) throws IOException {
        this.features = null;
        SimpleFeatureType type = getSchema();
        GeometryDescriptor geometryDescriptor = type.getGeometryDescriptor();
        List<Geometry> shapes = new ArrayList<Geometry>();
        for (SimpleFeature feature : features) {
            shapes.add((Geometry) feature.getAttribute(geometryDescriptor.getLocalName()));
        }
        int shapeType = ShapefileCodec.shapeTypeOf(geometryDescriptor.getType().getBinding());
        for (int i = 0; i < shapes.size() && shapeType == ShapefileCodec.NULL; i++) {
            shapeType = shapes.get(i) == null ? shapeType : ShapefileCodec.shapeTypeOf(shapes.get(i).getClass());
        }
        List<ShapefileCodec.Field> fields = new ArrayList<ShapefileCodec.Field>();
        List<String> names = new ArrayList<String>();
        for (AttributeDescriptor descriptor : type.getAttributeDescriptors()) {
            if (descriptor != geometryDescriptor) {
                List<Object> values = new ArrayList<Object>();
                for (SimpleFeature feature : features) {
                    values.add(feature.getAttribute(descriptor.getLocalName()));
                }
                fields.add(ShapefileCodec.fieldFor(descriptor.getLocalName(), descriptor.getType().getBinding(), values));
                names.add(descriptor.getLocalName());
            }
        }
        List<Object[]> records = new ArrayList<Object[]>();
        for (SimpleFeature feature : features) {
            Object[] record = new Object[names.size()];
            for (int i = 0; i < record.length; i++) {
                record[i] = feature.getAttribute(names.get(i));
            }
            records.add(record);
        }
        byte[][] shpAndShx = ShapefileCodec.writeShapes(shapeType, shapes);
        Files.write(shpFile.toPath(), shpAndShx[0]);
        Files.write(sibling(".shx").toPath(), shpAndShx[1]);
        Files.write(sibling(".dbf").toPath(), ShapefileCodec.writeTable(fields, records));
        CoordinateReferenceSystem crs = type.getCoordinateReferenceSystem();
        String prj = toWKT(crs instanceof DefaultDerivedCRS ? ((DefaultDerivedCRS) crs).getBaseCRS() : crs);
        if (prj != null) {
            Files.write(sibling(".prj").toPath(), prj.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /**
     * The body is empty in this stub, while GeoTools' store frees the resources it holds when it
     * is disposed.
     */
    public void dispose() {
    }

    /**
     * The system the .prj names: by its EPSG authority code, or a WGS84 or WGS84 / UTM name;
     * null when there is no .prj or it names another system.
     */
    private CoordinateReferenceSystem readCRS() throws IOException {
        File prj = sibling(".prj");
        if (!prj.exists()) {
            return null;
        }
        String wkt = new String(Files.readAllBytes(prj.toPath()), StandardCharsets.ISO_8859_1).trim();
        Matcher authority = AUTHORITY.matcher(wkt);
        Matcher utm = UTM.matcher(wkt);
        String code = null;
        if (authority.find()) {
            code = "EPSG:" + authority.group(1);
        } else if (wkt.startsWith("PROJCS") && utm.find()) {
            code = "EPSG:" + (Integer.parseInt(utm.group(2)) + ("N".equalsIgnoreCase(utm.group(3)) ? 32600 : 32700));
        } else if (wkt.startsWith("GEOGCS") && wkt.replace(" ", "_").toUpperCase(Locale.ROOT).contains("WGS_1984")
                || wkt.startsWith("GEOGCS[\"WGS 84\"")) {
            code = "EPSG:4326";
        }
        try {
            return code == null ? null : CRS.decode(code, true);
        } catch (FactoryException e) {
            return null;
        }
    }

    /** The .prj text of a system decoded from an EPSG code, or null. */
    private static String toWKT(CoordinateReferenceSystem crs) {
        if (!(crs instanceof AbstractCRS) || !((AbstractCRS) crs).getIdentifier().startsWith("EPSG:")) {
            return null;
        }
        AbstractCRS epsg = (AbstractCRS) crs;
        String code = epsg.getIdentifier().substring(5);
        String geogcs = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
                + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]";
        org.locationtech.proj4j.proj.Projection projection = epsg.getProj4().getProjection();
        if (projection.isGeographic()) {
            return geogcs + ",AUTHORITY[\"EPSG\",\"" + code + "\"]]";
        }
        String params = "";
        if (projection.getClass().getSimpleName().endsWith("TransverseMercatorProjection")) {
            params = String.format(Locale.ROOT, ",PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",%s],"
                            + "PARAMETER[\"False_Northing\",%s],PARAMETER[\"Central_Meridian\",%s],"
                            + "PARAMETER[\"Scale_Factor\",%s],PARAMETER[\"Latitude_Of_Origin\",%s],UNIT[\"Meter\",1.0]",
                    round(projection.getFalseEasting()), round(projection.getFalseNorthing()),
                    round(projection.getProjectionLongitudeDegrees()), round(projection.getScaleFactor()),
                    round(projection.getProjectionLatitudeDegrees()));
        }
        return "PROJCS[\"" + epsg.getIdentifier() + "\"," + geogcs + "]" + params + ",AUTHORITY[\"EPSG\",\"" + code + "\"]]";
    }

    private static double round(double value) {
        return Math.round(value * 1e9) / 1e9;
    }
}
