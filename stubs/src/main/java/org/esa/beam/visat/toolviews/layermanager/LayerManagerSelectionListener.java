package org.esa.beam.visat.toolviews.layermanager;

/**
 * Stand-in for the host's listener to the layer selected in a layer tool view.
 */
public interface LayerManagerSelectionListener {
}
