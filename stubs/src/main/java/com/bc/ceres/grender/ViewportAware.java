package com.bc.ceres.grender;

/**
 * Stand-in for the framework's component that shows a viewport.
 */
public interface ViewportAware {

    Viewport getViewport();
}
