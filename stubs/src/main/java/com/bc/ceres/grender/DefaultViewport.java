package com.bc.ceres.grender;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's viewport implementation: the part of the model shown in a view, as a zoom factor
 * (view pixels per model unit) and the model point at the view's upper left corner.
 */
public class DefaultViewport implements Viewport {

    private final Rectangle viewBounds = new Rectangle();
    private final List<Listener> listeners = new ArrayList<Listener>();
    private double zoomFactor = 1.0;
    private double offsetX;
    private double offsetY;

    public Rectangle getViewBounds() {
        return new Rectangle(viewBounds);
    }

    public void setViewBounds(Rectangle bounds) {
        viewBounds.setBounds(bounds);
        fireChanged();
    }

    public double getZoomFactor() {
        return zoomFactor;
    }

    /** Zooms so that the model point (modelX, modelY) lies at the centre of the view. */
    public void setZoomFactor(double zoomFactor, double modelX, double modelY) {
        this.zoomFactor = zoomFactor;
        offsetX = modelX - viewBounds.getCenterX() / zoomFactor;
        offsetY = modelY - viewBounds.getCenterY() / zoomFactor;
        fireChanged();
    }

    /** Shows the whole model area in the view, centred. */
    public void zoom(Rectangle2D modelArea) {
        if (modelArea.isEmpty() || viewBounds.isEmpty()) {
            return;
        }
        double zoom = Math.min(viewBounds.width / modelArea.getWidth(), viewBounds.height / modelArea.getHeight());
        setZoomFactor(zoom, modelArea.getCenterX(), modelArea.getCenterY());
    }

    /** Moves the shown model area by a distance given in view pixels. */
    public void moveViewDelta(double deltaX, double deltaY) {
        offsetX -= deltaX / zoomFactor;
        offsetY -= deltaY / zoomFactor;
        fireChanged();
    }

    public AffineTransform getModelToViewTransform() {
        AffineTransform transform = AffineTransform.getScaleInstance(zoomFactor, zoomFactor);
        transform.translate(-offsetX, -offsetY);
        return transform;
    }

    public AffineTransform getViewToModelTransform() {
        try {
            return getModelToViewTransform().createInverse();
        } catch (NoninvertibleTransformException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void fireChanged() {
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.handleViewportChanged(this);
        }
    }
}
