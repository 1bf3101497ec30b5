package org.esa.beam.framework.datamodel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.grender.Rendering;
import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Puntal;

import org.geotools.feature.FeatureIterator;
import org.geotools.geometry.jts.JTS;
import org.geotools.map.MapLayer;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.Fill;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.Mark;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.SLD;
import org.geotools.styling.Stroke;
import org.geotools.styling.Symbolizer;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

/**
 * Stand-in for the framework's layer of feature data: the features of a map layer, transformed
 * once into the image's coordinates (the model coordinates of a scene) and clipped, drawn with
 * the symbolizers of the map layer's style.
 */
public class FeatureDataLayer extends Layer {

    private final MapLayer mapLayer;
    private final List<Geometry> geometries = new ArrayList<Geometry>();

    /**
     * @param targetCrs    the image's reference system; null leaves the coordinates as they are
     * @param clipGeometry the area, in WGS84 longitude/latitude, features are cut to; null for none
     */
    public FeatureDataLayer(MapLayer mapLayer, CoordinateReferenceSystem targetCrs, Geometry clipGeometry) {
        this.mapLayer = mapLayer;
        try {
            CoordinateReferenceSystem sourceCrs = mapLayer.getFeatureSource().getSchema().getCoordinateReferenceSystem();
            boolean transform = sourceCrs != null && targetCrs != null;
            MathTransform toTarget = transform ? CRS.findMathTransform(sourceCrs, targetCrs, true) : null;
            Geometry clip = transform && clipGeometry != null
                    ? JTS.transform(clipGeometry, CRS.findMathTransform(DefaultGeographicCRS.WGS84, targetCrs, true)) : null;
            FeatureIterator<SimpleFeature> features = mapLayer.getFeatureSource().getFeatures().features();
            while (features.hasNext()) {
                Geometry geometry = (Geometry) features.next().getDefaultGeometry();
                if (geometry == null) {
                    continue;
                }
                geometry = toTarget != null ? JTS.transform(geometry, toTarget) : geometry;
                if (clip != null && !clip.contains(geometry)) {
                    geometry = clip.intersection(geometry);
                }
                if (!geometry.isEmpty()) {
                    geometries.add(geometry);
                }
            }
            features.close();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the features of " + mapLayer.getTitle() + ": " + e.getMessage(), e);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot place the features of " + mapLayer.getTitle() + ": " + e.getMessage(), e);
        }
    }

    /** The name of the node whose features are drawn, or null. */
    public String getSourceName() {
        return getSourceObject() instanceof ProductNode ? ((ProductNode) getSourceObject()).getName() : null;
    }

    public MapLayer getMapLayer() {
        return mapLayer;
    }

    @Override
    protected Rectangle2D getLayerModelBounds() {
        if (geometries.isEmpty()) {
            // An empty layer, e.g. a new one, has empty bounds, as its file's header says.
            return new Rectangle2D.Double();
        }
        Envelope envelope = new Envelope();
        for (Geometry geometry : geometries) {
            envelope.expandToInclude(geometry.getEnvelopeInternal());
        }
        return new Rectangle2D.Double(envelope.getMinX(), envelope.getMinY(), envelope.getWidth(), envelope.getHeight());
    }

    @Override
    protected void renderLayer(Rendering rendering) {
        if (mapLayer.getStyle() == null) {
            return;
        }
        Graphics2D g = rendering.getGraphics();
        AffineTransform modelToView = rendering.getViewport().getModelToViewTransform();
        // Every symbolizer of every rule is applied to every geometry: rule filters and scale
        // limits are not checked, as the GeoTools renderer would check them.
        for (FeatureTypeStyle featureTypeStyle : mapLayer.getStyle().featureTypeStyles()) {
            for (Rule rule : featureTypeStyle.rules()) {
                for (Symbolizer symbolizer : rule.symbolizers()) {
                    for (Geometry geometry : geometries) {
                        draw(g, symbolizer, geometry, modelToView);
                    }
                }
            }
        }
    }

    private static void draw(Graphics2D g, Symbolizer symbolizer, Geometry geometry, AffineTransform modelToView) {
        if (symbolizer instanceof PointSymbolizer) {
            PointSymbolizer point = (PointSymbolizer) symbolizer;
            double size = number(point.getGraphic().getSize(), 6);
            Coordinate[] at = geometry instanceof Puntal ? geometry.getCoordinates()
                    : new Coordinate[]{geometry.getCentroid().getCoordinate()};
            for (Coordinate c : at) {
                Point2D p = modelToView.transform(new Point2D.Double(c.x, c.y), null);
                // Each mark is drawn as a circle whatever its well-known name, whereas the
                // GeoTools renderer draws the named shape, such as a square or a cross.
                Shape circle = new Ellipse2D.Double(p.getX() - size / 2, p.getY() - size / 2, size, size);
                for (Mark mark : point.getGraphic().graphicalSymbols()) {
                    fill(g, mark.getFill(), circle);
                    stroke(g, mark.getStroke(), circle);
                }
            }
        } else if (symbolizer instanceof PolygonSymbolizer) {
            Shape shape = toShape(geometry, modelToView);
            fill(g, ((PolygonSymbolizer) symbolizer).getFill(), shape);
            stroke(g, ((PolygonSymbolizer) symbolizer).getStroke(), shape);
        } else if (symbolizer instanceof LineSymbolizer) {
            stroke(g, ((LineSymbolizer) symbolizer).getStroke(), toShape(geometry, modelToView));
        }
    }

    private static void fill(Graphics2D g, Fill fill, Shape shape) {
        Color color = fill == null ? null : SLD.color(fill.getColor());
        if (color != null) {
            int alpha = (int) Math.round(255 * number(fill.getOpacity(), 1));
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.max(0, Math.min(255, alpha))));
            g.fill(shape);
        }
    }

    private static void stroke(Graphics2D g, Stroke stroke, Shape shape) {
        Color color = stroke == null ? null : SLD.color(stroke.getColor());
        if (color != null) {
            g.setColor(color);
            g.setStroke(new BasicStroke((float) number(stroke.getWidth(), 1)));
            g.draw(shape);
        }
    }

    private static double number(org.opengis.filter.expression.Expression expression, double otherwise) {
        Object value = expression == null ? null : expression.evaluate(null);
        return value instanceof Number ? ((Number) value).doubleValue() : otherwise;
    }

    /** The outline of a geometry in view coordinates; rings of polygons make holes. */
    private static Shape toShape(Geometry geometry, AffineTransform modelToView) {
        return modelToView.createTransformedShape(new ShapeWriter().toShape(geometry));
    }
}
