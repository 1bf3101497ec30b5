package org.esa.beam.framework.ui.layer;

import javax.swing.AbstractAction;

/**
 * Stand-in for the framework's base of actions offered for a layer.
 */
public abstract class DefaultLayerAction extends AbstractAction {
}
