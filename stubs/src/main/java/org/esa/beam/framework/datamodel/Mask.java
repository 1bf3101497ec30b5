package org.esa.beam.framework.datamodel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;

import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Geometry;

import org.geotools.feature.FeatureIterator;
import org.opengis.feature.simple.SimpleFeature;

/**
 * Stand-in for the framework's mask: a raster of 255 where a pixel belongs to it and 0 elsewhere.
 * The mask of a vector data node holds the pixels whose centres lie inside its features, worked
 * out anew from the features each time its image is asked for.
 */
public class Mask extends RasterDataNode {

    private final VectorDataNode vectorData;

    public Mask(String name, int width, int height, VectorDataNode vectorData) {
        super(name, ProductData.TYPE_UINT8, width, height);
        this.vectorData = vectorData;
    }

    @Override
    public String getDescription() {
        return vectorData != null ? vectorData.getDescription() : super.getDescription();
    }

    @Override
    public PlanarImage getSourceImage() {
        if (vectorData == null) {
            return super.getSourceImage();
        }
        BufferedImage image = createCompatibleImage(ProductData.TYPE_UINT8, getRasterWidth(), getRasterHeight());
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        ShapeWriter shapeWriter = new ShapeWriter();
        FeatureIterator<SimpleFeature> features = vectorData.getFeatureCollection().features();
        while (features.hasNext()) {
            Geometry geometry = (Geometry) features.next().getDefaultGeometry();
            if (geometry != null) {
                g.fill(shapeWriter.toShape(geometry));
            }
        }
        g.dispose();
        return PlanarImage.wrapRenderedImage(image);
    }
}
