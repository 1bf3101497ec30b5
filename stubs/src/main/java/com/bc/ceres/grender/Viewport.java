package com.bc.ceres.grender;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Stand-in for the framework's viewport: the part of the model shown in a view (see
 * DefaultViewport).
 */
public interface Viewport {

    /** Told when the viewport moves or zooms. */
    interface Listener {

        void handleViewportChanged(Viewport viewport);
    }

    Rectangle getViewBounds();

    void setViewBounds(Rectangle bounds);

    double getZoomFactor();

    /** Zooms so that the model point (modelX, modelY) lies at the centre of the view. */
    void setZoomFactor(double zoomFactor, double modelX, double modelY);

    /** Shows the whole model area in the view, centred. */
    void zoom(Rectangle2D modelArea);

    /** Moves the shown model area by a distance given in view pixels. */
    void moveViewDelta(double deltaX, double deltaY);

    AffineTransform getModelToViewTransform();

    AffineTransform getViewToModelTransform();

    void addListener(Listener listener);

    void removeListener(Listener listener);
}
