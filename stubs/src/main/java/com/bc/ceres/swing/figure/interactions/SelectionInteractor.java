package com.bc.ceres.swing.figure.interactions;

import com.bc.ceres.swing.figure.AbstractInteractor;

/**
 * Stand-in for the framework's selection tool, the neutral tool of the views: views without
 * figures have nothing for it to select.
 */
public class SelectionInteractor extends AbstractInteractor {
}
