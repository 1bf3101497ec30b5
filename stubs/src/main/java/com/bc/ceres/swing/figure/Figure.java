package com.bc.ceres.swing.figure;

/**
 * Stand-in for the framework's figure: a shape drawn over a view, in model coordinates.
 */
public interface Figure {
}
