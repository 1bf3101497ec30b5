package org.esa.beam.dataio.shapefile;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import com.vividsolutions.jts.geom.Lineal;
import com.vividsolutions.jts.geom.Puntal;

import org.esa.beam.framework.dataio.ProductReader;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.Product;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.DefaultMapLayer;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.SLD;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.Symbolizer;
import org.opengis.filter.FilterFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for the framework's shapefile product reader: a product of type "shapefile" named
 * after the file, without bands, holding one FeatureData node over the file, named as the file
 * is (with ".shp"). Its scene covers
 * the features' bounds, one map unit a pixel (0.00005 degrees where the unit is the degree),
 * and carries that geo-coding when the file names its reference system. The features are
 * styled by their geometry as new vector layers are: red points, magenta lines, orange areas.
 */
public class ShapefileProductReader implements ProductReader {

    public Product readProductNodes(Object input, Object subsetDef) throws IOException {
        File file = (File) input;
        ShapefileDataStore store = new ShapefileDataStore(file.toURI().toURL());
        String name = store.getTypeNames()[0];
        DefaultMapLayer mapLayer = new DefaultMapLayer(store.getFeatureSource(), createStyle(
                store.getSchema().getGeometryDescriptor().getType().getBinding()), name);
        ReferencedEnvelope bounds = mapLayer.getBounds();
        CoordinateReferenceSystem crs = store.getSchema().getCoordinateReferenceSystem();
        double scale = crs != null && "\u00b0".equals(crs.getCoordinateSystem().getAxis(0).getUnit().toString())
                ? 0.00005 : 1.0;
        int width = Math.max(1, (int) Math.ceil(bounds.getWidth() / scale));
        int height = Math.max(1, (int) Math.ceil(bounds.getHeight() / scale));
        Product product = new Product(name, "shapefile", width, height);
        if (crs != null) {
            AffineTransform imageToMap = new AffineTransform();
            imageToMap.translate(bounds.getMinX(), bounds.getMaxY());
            imageToMap.scale(scale, -scale);
            try {
                product.setGeoCoding(new CrsGeoCoding(crs, new Rectangle(width, height), imageToMap));
            } catch (Exception e) {
                throw new IOException("No geo-coding for " + file.getName() + ": " + e.getMessage(), e);
            }
        }
        product.getFeatureDataGroup().add(new FeatureData(file.getName(), mapLayer, file));
        product.setFileLocation(file);
        product.setProductReader(this);
        return product;
    }

    public RenderedImage readBandImage(Band band) throws IOException {
        throw new IOException("A shapefile has no bands");
    }

    private static Style createStyle(Class<?> geometryBinding) {
        StyleFactory styleFactory = CommonFactoryFinder.getStyleFactory(null);
        FilterFactory filterFactory = CommonFactoryFinder.getFilterFactory(null);
        Symbolizer symbolizer;
        if (Puntal.class.isAssignableFrom(geometryBinding)) {
            PointSymbolizer point = styleFactory.createPointSymbolizer();
            point.getGraphic().setSize(filterFactory.literal(8));
            SLD.setPointColour(point, Color.RED);
            symbolizer = point;
        } else if (Lineal.class.isAssignableFrom(geometryBinding)) {
            LineSymbolizer line = styleFactory.createLineSymbolizer();
            SLD.setLineColour(line, Color.MAGENTA);
            symbolizer = line;
        } else {
            PolygonSymbolizer polygon = styleFactory.createPolygonSymbolizer();
            polygon.setFill(styleFactory.createFill(filterFactory.literal("#FFAA00"), filterFactory.literal(0.5)));
            symbolizer = polygon;
        }
        Rule rule = styleFactory.createRule();
        rule.setSymbolizers(new Symbolizer[]{symbolizer});
        FeatureTypeStyle featureTypeStyle = styleFactory.createFeatureTypeStyle();
        featureTypeStyle.setRules(new Rule[]{rule});
        Style style = styleFactory.createStyle();
        style.addFeatureTypeStyle(featureTypeStyle);
        return style;
    }
}
