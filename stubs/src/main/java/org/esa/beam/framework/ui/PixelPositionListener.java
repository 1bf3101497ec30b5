package org.esa.beam.framework.ui;

import java.awt.event.MouseEvent;

import com.bc.ceres.glayer.support.ImageLayer;

/**
 * Stand-in for the framework's pixel position listener: told of the image pixel under the mouse of
 * a scene view.
 */
public interface PixelPositionListener {

    /**
     * @param baseImageLayer the view's image layer
     * @param pixelX         the pixel column at currentLevel, valid only when pixelPosValid
     * @param pixelY         the pixel row at currentLevel, valid only when pixelPosValid
     * @param currentLevel   the resolution level shown
     * @param pixelPosValid  false when the mouse is not over the image
     * @param e              the mouse event
     */
    void pixelPosChanged(ImageLayer baseImageLayer, int pixelX, int pixelY, int currentLevel, boolean pixelPosValid,
                         MouseEvent e);

    /** The mouse left the view. */
    void pixelPosNotAvailable();
}
