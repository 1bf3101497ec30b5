package com.bc.ceres.swing.figure.interactions;

import com.bc.ceres.swing.figure.AbstractInteractor;

/**
 * Stand-in for the framework's interactor that does nothing, leaving the mouse to other
 * listeners of the view.
 */
public class NullInteractor extends AbstractInteractor {
}
