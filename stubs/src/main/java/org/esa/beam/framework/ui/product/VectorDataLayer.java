package org.esa.beam.framework.ui.product;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.grender.Rendering;
import com.bc.ceres.swing.figure.AbstractShapeFigure;
import com.bc.ceres.swing.figure.FigureCollection;
import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygonal;

import org.esa.beam.framework.datamodel.VectorDataNode;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for the framework's layer of a vector data node: draws the node's features, in model
 * coordinates (moved there from the reference system of the node's feature type when it has one
 * other than the model's), filled half-transparent in the colour of their "style_css" fill or else one of
 * the node's own, and outlines the selected ones in yellow.
 */
public class VectorDataLayer extends Layer {

    static final Color[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA,
            Color.CYAN, Color.ORANGE, Color.PINK, new Color(128, 0, 255), new Color(0, 128, 64)};
    private static final Pattern FILL = Pattern.compile("fill:\\s*#([0-9a-fA-F]{6})");

    private final VectorDataNode vectorDataNode;
    private final Set<SimpleFeature> selectedFeatures = new HashSet<SimpleFeature>();
    private CoordinateReferenceSystem modelCrs;

    public VectorDataLayer(VectorDataNode vectorDataNode) {
        this.vectorDataNode = vectorDataNode;
        setName(vectorDataNode.getName());
    }

    public VectorDataNode getVectorDataNode() {
        return vectorDataNode;
    }

    @Override
    public Object getSourceObject() {
        return vectorDataNode;
    }

    /** The reference system of the model coordinates, or null when features are in them already. */
    public void setModelCrs(CoordinateReferenceSystem modelCrs) {
        this.modelCrs = modelCrs;
    }

    /** The geometry of a feature of the node, in model coordinates. */
    public Geometry toModel(Geometry geometry) {
        return transform(geometry, nodeCrs(), modelCrs);
    }

    /** A geometry in model coordinates, in those of the node's features. */
    public Geometry toNode(Geometry geometry) {
        return transform(geometry, modelCrs, nodeCrs());
    }

    private CoordinateReferenceSystem nodeCrs() {
        return vectorDataNode.getFeatureType() != null ? vectorDataNode.getFeatureType().getCoordinateReferenceSystem() : null;
    }

    private static Geometry transform(Geometry geometry, CoordinateReferenceSystem from, CoordinateReferenceSystem to) {
        if (geometry == null || from == null || to == null || from == to) {
            return geometry;
        }
        try {
            return JTS.transform(geometry, CRS.findMathTransform(from, to, true));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot move a geometry from " + from + " to " + to + ": " + e.getMessage(), e);
        }
    }

    /** One figure per feature, in the order drawn. */
    public FigureCollection getFigureCollection() {
        List<FeatureFigure> figures = new ArrayList<FeatureFigure>();
        for (Object feature : vectorDataNode.getFeatureCollection().toArray()) {
            figures.add(new FeatureFigure((SimpleFeature) feature,
                    toModel((Geometry) ((SimpleFeature) feature).getDefaultGeometry())));
        }
        return new FigureCollection(figures);
    }

    /** Shows the node's features again after their type changed. */
    public void updateFeatureType(org.opengis.feature.simple.SimpleFeatureType featureType) {
        featuresChanged();
    }

    /** The features selected by the selection tool. */
    public Set<SimpleFeature> getSelectedFeatures() {
        return selectedFeatures;
    }

    /** Tells the listeners that the features changed. */
    void featuresChanged() {
        selectedFeatures.retainAll(java.util.Arrays.asList(vectorDataNode.getFeatureCollection().toArray()));
        fireLayerDataChanged();
    }

    /** The bounds of the node's features in model coordinates, or null when it has none. */
    @Override
    protected Rectangle2D getLayerModelBounds() {
        Envelope envelope = new Envelope();
        for (Object feature : vectorDataNode.getFeatureCollection().toArray()) {
            Geometry geometry = toModel((Geometry) ((SimpleFeature) feature).getDefaultGeometry());
            if (geometry != null) {
                envelope.expandToInclude(geometry.getEnvelopeInternal());
            }
        }
        return envelope.isNull() ? null
                : new Rectangle2D.Double(envelope.getMinX(), envelope.getMinY(), envelope.getWidth(), envelope.getHeight());
    }

    @Override
    protected void renderLayer(Rendering rendering) {
        Graphics2D g = rendering.getGraphics();
        AffineTransform modelToView = rendering.getViewport().getModelToViewTransform();
        Color nodeColor = COLORS[Math.max(0, vectorDataNode.getProduct() != null
                ? vectorDataNode.getProduct().getVectorDataGroup().indexOf(vectorDataNode) : 0) % COLORS.length];
        for (Object o : vectorDataNode.getFeatureCollection().toArray()) {
            SimpleFeature feature = (SimpleFeature) o;
            Geometry geometry = toModel((Geometry) feature.getDefaultGeometry());
            if (geometry == null) {
                continue;
            }
            Shape shape = modelToView.createTransformedShape(new ShapeWriter().toShape(geometry));
            Color color = nodeColor;
            Object css = feature.getFeatureType().getDescriptor("style_css") != null ? feature.getAttribute("style_css") : null;
            Matcher matcher = css != null ? FILL.matcher(css.toString()) : null;
            if (matcher != null && matcher.find()) {
                color = new Color(Integer.parseInt(matcher.group(1), 16));
            }
            if (geometry instanceof Polygonal) {
                g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 128));
                g.fill(shape);
            }
            boolean selected = selectedFeatures.contains(feature);
            g.setStroke(new BasicStroke(selected ? 3f : 1.5f));
            g.setColor(selected ? Color.YELLOW : color);
            g.draw(shape);
        }
    }

    /** The figure of one feature; figures of the same feature are equal. */
    public static class FeatureFigure extends AbstractShapeFigure implements SimpleFeatureFigure {

        private final SimpleFeature feature;
        private final Geometry modelGeometry;

        /** @param modelGeometry the feature's geometry in model coordinates */
        FeatureFigure(SimpleFeature feature, Geometry modelGeometry) {
            this.feature = feature;
            this.modelGeometry = modelGeometry;
        }

        public SimpleFeature getFeature() {
            return feature;
        }

        public SimpleFeature getSimpleFeature() {
            return feature;
        }

        @Override
        public Shape getShape() {
            // A path, as the shapes of multi-part geometries can tell no inside from outside.
            return new java.awt.geom.Path2D.Double(new ShapeWriter().toShape(modelGeometry));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof FeatureFigure && ((FeatureFigure) o).feature == feature;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(feature);
        }
    }
}
