package com.bc.ceres.grender;

import java.awt.Graphics2D;

/**
 * Stand-in for the framework's rendering: the graphics to draw on and the viewport that maps model
 * coordinates to it.
 */
public interface Rendering {

    Graphics2D getGraphics();

    Viewport getViewport();
}
