package com.bc.ceres.glayer.support;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.grender.Rendering;

/**
 * Stand-in for the framework's image layer: draws an image whose pixels are model units.
 */
public class ImageLayer extends Layer {

    private RenderedImage image;

    public ImageLayer(RenderedImage image) {
        this.image = image;
    }

    public RenderedImage getImage() {
        return image;
    }

    /** Replaces the image drawn. */
    public void setImage(RenderedImage image) {
        this.image = image;
        fireLayerDataChanged();
    }

    /** Takes pixel coordinates of the image at a level to model coordinates; there is only level 0. */
    public AffineTransform getImageToModelTransform(int level) {
        return new AffineTransform();
    }

    /** Takes model coordinates to pixel coordinates of the image. */
    public AffineTransform getModelToImageTransform() {
        return new AffineTransform();
    }

    @Override
    protected Rectangle2D getLayerModelBounds() {
        return new Rectangle2D.Double(image.getMinX(), image.getMinY(), image.getWidth(), image.getHeight());
    }

    @Override
    protected void renderLayer(Rendering rendering) {
        AffineTransform transform = rendering.getViewport().getModelToViewTransform();
        rendering.getGraphics().drawRenderedImage(image, transform);
    }
}
