package org.esa.beam.framework.ui.product;

import com.bc.ceres.swing.figure.Figure;

import org.opengis.feature.simple.SimpleFeature;

/**
 * Stand-in for the framework's figure that draws a simple feature.
 */
public interface SimpleFeatureFigure extends Figure {

    SimpleFeature getSimpleFeature();
}
